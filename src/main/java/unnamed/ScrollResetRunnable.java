package unnamed;

import androidx.viewpager.widget.ViewPager;

/**
  Resets the scroll state of a {@link ViewPager} to idle.

 @see ViewPager
*/
public class ScrollResetRunnable implements Runnable
{
	public final ViewPager pager;

	public ScrollResetRunnable (ViewPager pager)
	{
		this.pager = pager;
	}

	@Override
	public void run ()
	{
		// Zero is the idle scroll state; it is set before pager.g() runs.
		pager.setScrollState (0);
		pager.g ();
	}
}
