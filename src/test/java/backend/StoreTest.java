/*
 * Pins the backend replacement's current-week start to the app's, under a default locale that
 * begins weeks on Sunday.
 */
package backend;

import static org.junit.Assert.assertEquals;

import com.belroren.spacepar.util.TimeUtils;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** The backend replacement's periods match the app's: its 本周 starts on the Monday that TimeUtils names. */
public class StoreTest {

	@Test
	public void weekStartsOnTheAppsMonday() {
		// The default locale is process-wide, so it is saved here and restored in finally for the
		// tests that follow.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US); // weeks start on Sunday there
		try {
			assertEquals(TimeUtils.mCurrentWeekTime(), String.valueOf(Store.periodStart(Calendar.WEEK_OF_YEAR, 0)));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
