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
public class CanalCuatro extends AppCompatActivity {

    private ImageView ivPlayPause;
    private MediaPlayer mpNoventa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canal_cuatro);

        Toolbar toolbar =  findViewById(R.id.toolbarNoventa);
        setSupportActionBar(toolbar);

        ivPlayPause = findViewById(R.id.ivPlayNoventa);
        mpNoventa = new MediaPlayer();
        // The control stays off until the stream is prepared.
        ivPlayPause.setEnabled(false);
        mpNoventa.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                ivPlayPause.setEnabled(true);
            }
        });
        mpNoventa.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(CanalCuatro.this, "Error " + what + " (" + extra + ")",
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The icon shows the action the next tap will perform: play while paused, pause
                // while playing.
                if(mpNoventa.isPlaying()) {
                    mpNoventa.pause();
                    ivPlayPause.setImageResource(R.drawable.ic_play);
                } else {
                    mpNoventa.start();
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
            mpNoventa.setDataSource("https://hls.gvstream.live/radioeducacion/3.stream/playlist.m3u8");
            mpNoventa.prepareAsync();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The user is asked to confirm only while audio is playing. A paused or idle player is
        // released without asking.
        if(mpNoventa.isPlaying()) {
            AlertDialog.Builder warn = new AlertDialog.Builder(this);
            warn.setTitle("ATENCIÓN")
                    .setMessage("La reproducción se detendra.\n¿Deseas continuar?")
                    .setNegativeButton("No.", null)
                    .setPositiveButton("Si.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CanalCuatro.super.onBackPressed();
                            finish();
                            // After release() the player cannot be used again. Leaving the screen
                            // is the last place it is touched.
                            mpNoventa.release();
                        }
                    })
                    .create()
                    .show();
        } else {
            super.onBackPressed();
            finish();
            mpNoventa.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers rotation, which destroys the screen without a back press.
        mpNoventa.release();
    }
}
