// Stand-in for mediarouter-v7's MediaRouteActionProvider (not served here): not the real library.
// Its action view is a button; tapping it selects the one cast route of the stand-in MediaRouter,
// tapping it again selects the default route (unselects the cast route).
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;

public class MediaRouteActionProvider extends ActionProvider {
	private final MediaRouter router;
	private MediaRouteSelector selector = null;

	public MediaRouteActionProvider(Context pContext) {
		super(pContext);
		router = MediaRouter.getInstance(pContext);
	}

	public void setRouteSelector(MediaRouteSelector pSelector) {
		selector = pSelector;
	}

	@Override
	public View onCreateActionView() {
		final Button tButton = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
		tButton.setContentDescription("Cast");
		showState(tButton);
		tButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				if (router.getSelectedRoute() == router.getDefaultRoute())
					router.selectRoute(router.getRoutes().get(1));
				else
					router.selectRoute(router.getDefaultRoute());
				showState(tButton);
			}
		});
		return tButton;
	}

	private void showState(Button pButton) {
		pButton.setText(router.getSelectedRoute() == router.getDefaultRoute() ? "Cast" : "Cast \u2713");
	}
}
