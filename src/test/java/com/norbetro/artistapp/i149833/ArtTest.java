package com.norbetro.artistapp.i149833;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * The stand-in pictures: each shape that the app shows is solid and of a colour of its own, so that icons,
 * buttons and a control's states (play and pause, log in and log out) tell apart.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtTest {

	@Test
	public void eachShapeIsSolidAndOfItsOwnColour() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Resources resources = app.getResources();
		Set<Integer> colours = new HashSet<Integer>();
		for (Field field : R.drawable.class.getFields()) {
			// R names art that the app does not ship
			if (resources.getIdentifier(field.getName(), "drawable", app.getPackageName()) == 0) {
				continue;
			}
			Drawable picture = resources.getDrawable(field.getInt(null));
			// Only shapes are checked; pictures of any other kind are skipped.
			if (picture instanceof GradientDrawable) {
				int colour = ((GradientDrawable) picture).getColor().getDefaultColor();
				// Alpha 255 means opaque. add returns false on a repeated colour, and the message
				// names the drawable.
				assertTrue(field.getName(), Color.alpha(colour) == 255 && colours.add(colour));
			}
		}
		// Adding or removing a shape means changing this count.
		assertEquals(35, colours.size());
	}
}
