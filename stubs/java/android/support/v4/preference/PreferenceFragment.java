/*
 * Replacement for android.support.v4.preference.PreferenceFragment (in no support library): a
 * support Fragment that shows the preferences inflated from its XML in a ListView and stores them,
 * as the platform's preferences do, in the default shared preferences file
 * (PreferenceManager.getDefaultSharedPreferences, where ConfigUtility reads the app's settings).
 * It uses the framework's PreferenceManager(Activity, int), inflateFromResource and
 * PreferenceScreen.bind(ListView), public but hidden in the SDK.
 */
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class PreferenceFragment extends Fragment {

	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferenceManager = new PreferenceManager(getActivity(), 100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		list.setId(android.R.id.list);
		bind();
		return list;
	}

	@Override
	public void onDestroyView() {
		list = null;
		super.onDestroyView();
	}

	public void addPreferencesFromResource(int preferencesResId) {
		preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
		bind();
	}

	private void bind() {
		if (list != null && preferenceScreen != null) {
			preferenceScreen.bind(list);
		}
	}
}
