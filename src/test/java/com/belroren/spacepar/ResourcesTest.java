/*
 * Inflates the login layout through the generated R class under Robolectric and checks that the
 * login button is found as a TextView, which a Button also is.
 */
package com.belroren.spacepar;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void layoutInflatesThroughR() {
		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_login, null);
		assertTrue(view.findViewById(R.id.login_button) instanceof TextView);
	}
}
