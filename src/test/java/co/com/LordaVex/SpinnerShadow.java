package co.com.LordaVex;

import android.widget.AbsSpinner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * Robolectric's spinner tells its listener of every setSelection, even of the item already
 * selected; Android tells it only of a change. The rows' listeners go back to the blank entry
 * after each pick, so they need Android's way.
 */
@Implements(AbsSpinner.class)
public class SpinnerShadow extends ShadowAbsSpinner {
	@RealObject AbsSpinner spinner;

	@Implementation
	protected void setSelection(int position) {
		spinner.setSelection(position, false);
	}
}
