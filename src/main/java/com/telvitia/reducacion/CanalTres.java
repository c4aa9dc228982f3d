package com.telvitia.reducacion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Screen for one live HLS audio stream with a single play/pause control. The activity owns its
 * MediaPlayer from creation until it is released on back navigation or when it is destroyed.
 */
public class CanalTres extends AppCompatActivity {

    private ImageView ivPlayPause;
    private MediaPlayer mpKukulkan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canal_tres);

        Toolbar toolbar =  findViewById(R.id.toolbarKukulkan);
        setSupportActionBar(toolbar);

        ivPlayPause = findViewById(R.id.ivPlayKukulkan);
        mpKukulkan = new MediaPlayer();
        // The control stays off until the stream is prepared.
        ivPlayPause.setEnabled(false);
        mpKukulkan.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                ivPlayPause.setEnabled(true);
            }
        });
        mpKukulkan.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(CanalTres.this, "Error " + what + " (" + extra + ")",
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The icon shows the action the next tap will perform: play while paused, pause
                // while playing.
                if(mpKukulkan.isPlaying()) {
                    mpKukulkan.pause();
                    ivPlayPause.setImageResource(R.drawable.ic_play);
                } else {
                    mpKukulkan.start();
                    ivPlayPause.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        // This runs last so the tap listener is already attached. prepareAsync() returns at once;
        // the listeners above hear when the stream is ready or has failed.
        prepareMediaPlayer();
    }

    private void prepareMediaPlayer() {
        try {
            mpKukulkan.setDataSource("https://hls.gvstream.live/radioeducacion/2.stream/playlist.m3u8");
            mpKukulkan.prepareAsync();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The user is asked to confirm only while audio is playing. A paused or idle player is
        // released without asking.
        if(mpKukulkan.isPlaying()) {
            AlertDialog.Builder warn = new AlertDialog.Builder(this);
            warn.setTitle("ATENCIÓN")
                    .setMessage("La reproducción se detendra.\n¿Deseas continuar?")
                    .setNegativeButton("No.", null)
                    .setPositiveButton("Si.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CanalTres.super.onBackPressed();
                            finish();
                            // After release() the player cannot be used again. Leaving the screen
                            // is the last place it is touched.
                            mpKukulkan.release();
                        }
                    })
                    .create()
                    .show();
        } else {
            super.onBackPressed();
            finish();
            mpKukulkan.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers rotation, which destroys the screen without a back press.
        mpKukulkan.release();
    }
}
