/*
 * Full-screen activity that plays video with the AvoPlayer held by the application context and
 * attaches a new controller view to the layout's surface container. Resume and pause are forwarded
 * to player and controller. The controller is destroyed with every instance, but the player only
 * when the activity is finishing and destroyPlayerOnFinish is set.
 */
package de.ixvoza.mobiletv.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import net.norvezo.avo.avoandroid.R;
import net.norvezo.avo.avoandroid.main.AvoContext;
import net.norvezo.avo.avoandroid.main.AvoPlayer;
import net.norvezo.avo.avoandroid.main.AvoVideoControllerView;

public class AvoPlayActivity extends FragmentActivity {
	/** Avo Video Player */
	private AvoPlayer player;

	/** Avo Video Controller */
	private AvoVideoControllerView videoController;

	/** Avo global Context */
	private AvoContext avoContext;
	
	/** Destroy Player on Finish ? */
	private boolean destroyPlayerOnFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Init android UI
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_avo_play);

		// Get Avo Context from Application
		avoContext = (AvoContext) getApplicationContext();

		// Init Player
		player = avoContext.getAvoPlayer();
		videoController = new AvoVideoControllerView(this,(RelativeLayout)findViewById(R.id.avo_video_surface_container));

		// Start Video
		player.start(videoController);
	}

	@Override
	public void onResume() {
		// The player resumes before the controller and pauses after it.
		player.onResume();
        videoController.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		videoController.onPause();
		player.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoController.destroy();
		// Free resources
		if (isFinishing() && destroyPlayerOnFinish) {
			player.destroy();
		}
	}
}
