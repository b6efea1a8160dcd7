/*
 * Hosts one screen fragment below a toolbar. onCreate builds the screen named by the launching
 * intent, and each SHOW_SCREEN event replaces it with a newly created one. Other events go to the
 * current fragment's main-thread queue and then to the superclass. Back presses reach the default
 * handling only when the fragment does not report itself active.
 */
package de.calbezo.core.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.fragment.Transition;

import app.core.res.ids.ViewIds;
import app.core.res.ids.LayoutIds;

@SuppressLint("Registered")
public class ContainerActivity extends ToolbarActivity
{
	private ScreenFragment screenFragment;
	private View contentView;

	@Override
	protected synchronized void processEvent(AppEvent event, Intent extras)
	{
		if (event == AppEvent.SHOW_SCREEN)
		{
			IScreen screen = ScreenFragment.consumeScreen(extras);
			if (screen != null)
			{
				// Checked before the field is overwritten: the first screen is committed with no
				// transition and false, and every later one with Transition.RIGHT and true.
				boolean screenFragmentNotCreated = screenFragment == null;
				screenFragment = screen.create();
				screenFragment.setScreenArguments(extras.getExtras());
				commitScreen(screenFragment, ViewIds.fragmentContainer,
				             screenFragmentNotCreated ? null : Transition.RIGHT, !screenFragmentNotCreated);
			}
		}
		else
		{
			if (screenFragment != null)
			{
				screenFragment.postToMainThread(event, extras);
			}
			super.processEvent(event, extras);
		}
	}

	@Override
	public View getContentContainer()
	{
		return contentView;
	}

	@Override
	protected int getLayoutId()
	{
		return LayoutIds.containerActivity;
	}

	@Override
	public void onBackPressed()
	{
		// If the fragment reports isActive, the press stops here. With no fragment, or an inactive
		// one, the default back handling runs.
		if (screenFragment == null || !screenFragment.isActive())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contentView = findViewById(ViewIds.contentContainer);
		setTitle(getScreenTitle());
		IScreen screen = ScreenFragment.getScreenExtra(getIntent());
		if (screen != null)
		{
			screenFragment = screen.create();
			// Arguments are set only when the launching intent carries an "item" bundle. Otherwise
			// the screen is shown without them.
			if (getIntent().hasExtra("item"))
			{
				screenFragment.setScreenArguments(getIntent().getBundleExtra("item"));
			}
			showScreen(screenFragment, ViewIds.fragmentContainer);
		}
	}
}
