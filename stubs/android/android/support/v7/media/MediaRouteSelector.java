// Stand-in for mediarouter-v7's MediaRouteSelector (not served here): only keeps the control
// categories; not the real library. The stand-in router offers its one cast route to any selector.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteSelector {
	private final List<String> controlCategories;

	MediaRouteSelector(List<String> pControlCategories) {
		controlCategories = pControlCategories;
	}

	public static class Builder {
		private final ArrayList<String> controlCategories = new ArrayList<String>();

		public Builder addControlCategory(String pCategory) {
			controlCategories.add(pCategory);
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(controlCategories);
		}
	}
}
