/*
 * Contract for objects that can be shared on Facebook. Each getter yields one share field and
 * receives a FacebookHelper that an implementation may consult or ignore.
 */
package com.norbetro.artistapp.i149833.models.interfaces;

import com.norbetro.artistapp.i149833.utils.FacebookHelper;

public interface FacebookShareable {

	String getFacebookName(FacebookHelper facebookHelper);

	String getFacebookLink(FacebookHelper facebookHelper);

	String getFacebookSource(FacebookHelper facebookHelper);

	String getFacebookPicture(FacebookHelper facebookHelper);

	String getFacebookCaption(FacebookHelper facebookHelper);
}
