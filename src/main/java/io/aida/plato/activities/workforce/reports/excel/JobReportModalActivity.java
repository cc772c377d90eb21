/*
 * Hosts a JobReportExcelFragment in a modal screen titled Report. onCreate saves the intent
 * extras, builds the fragment from them and places it in the fragment container; onResume then
 * asks the fragment to load its content.
 */
package io.aida.plato.activities.workforce.reports.excel;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

public final class JobReportModalActivity extends ModalActivity {

	/**
	 * Set in onCreate, before onResume uses it.
	 */
	private StarterFragment fragment;


	/**
	 * Copies the level and the feature_id, job_report and job_report_id extras into the fragment
	 * arguments, which the fragment's onCreate reads under the same keys.
	 */
	private StarterFragment createFragment() {

		JobReportExcelFragment fragment = new JobReportExcelFragment();
		Bundle arguments = new Bundle();

		ArgumentsHelper.putLevel(arguments, getLevel());
		Bundle extras = getExtras();
		arguments.putString("feature_id", extras.getString("feature_id"));
		Bundle extras2 = getExtras();
		arguments.putString("job_report", extras2.getString("job_report"));
		Bundle extras3 = getExtras();
		arguments.putString("job_report_id", extras3.getString("job_report_id"));

		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	protected void onAction() {
		markReady();
	}

	@Override
	protected void dismiss() {
		finish();
		// Plays a fade-in enter animation and a top-to-bottom exit animation as the modal closes.
		overridePendingTransition(R.anim.abc_fade_in,
				io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.anim.top_to_bottom_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Extras must be stored before createFragment, which reads them through getExtras.
		setExtras(intent.getExtras());

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		fragment = createFragment();
		transaction.replace(io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.id.fragment_container, fragment);
		transaction.commit();
		hideActionButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fragment.loadContent();
	}


	@Override
	public void initData() {
		// empty
	}

	@Override
	public void initViews() {
		// empty
	}

	@Override
	public void refresh() {
		// empty
	}

	@Override
	protected int getLayoutResId() {
		return io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R.layout.feature_modal;
	}

	@Override
	protected String getModalTitle() {
		return "Report";
	}

}
