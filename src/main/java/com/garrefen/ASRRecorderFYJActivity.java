/*
 * Drives a push-to-talk voice dialog for the keyboard. initAsr configures the shared MyRecorder
 * and builds the dialog once; show attaches the dialog to the keyboard window, starts a 30-second
 * countdown and begins recording 200 ms later; close or either dialog button ends it. When
 * recording stops and misCancel is false, the saved file is sent for recognition on a new thread,
 * using a language code chosen by misWeiwen. The returned text goes to the iAsrMicTextOutput given
 * to SetTextOutput. The static mHandler and the single instance from getInstance link these steps,
 * so initAsr must run before show or close.
 */
package com.garrefen;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.myinput.ime.hawen.OpenWnn;
import com.myinput.ime.hawen.R;
import com.trans.asr.MyRecorder;
import com.trans.asr.StatusListener;

public class ASRRecorderFYJActivity {
    /**
     * Static and created by the first initAsr call. It also serves as the flag that setup is done,
     * and later methods post to it or cancel on it, so it must be non-null before show, close or a
     * volume callback runs.
     */
    public static Handler mHandler = null;

    private Dialog voiceDialog;
    private iAsrMicTextOutput txtOutput = null;
    private Toast toast;
    private static int voiceValue = 0;
    private static ASRRecorderFYJActivity mic = null;
    public MyRecorder myRecorder;
    private TextView talk_tv;
    private Button btn_left;
    private Button btn_right;
    public MyRecorder.RecordConfig recordConfig;//录音效果配置，录音的输出类型
    private ImageView voice_image;
    /**
     * Picks the recognition language code: true sends "hw", false sends "zh".
     */
    public boolean misWeiwen;
    /**
     * Only the right button sets this true, and onStopRecording skips recognition while it is
     * true; close and the left button reset it to false.
     */
    public boolean misCancel;
    /**
     * Nine frames, picked in array order as the volume rises; onVoiceVolume and setAudioImage only
     * produce indexes 0 to 8.
     */
    private int[] volumeImage = {
            R.drawable.record_animate_01, R.drawable.record_animate_03, R.drawable.record_animate_05,
            R.drawable.record_animate_07, R.drawable.record_animate_09, R.drawable.record_animate_10,
            R.drawable.record_animate_11, R.drawable.record_animate_12, R.drawable.record_animate_13};

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ASRRecorderFYJActivity getInstance() {
        if (mic == null) {
            mic = new ASRRecorderFYJActivity();
        }
        return mic;
    }

    public void SetTextOutput(iAsrMicTextOutput to) {
        txtOutput = to;
    }

    /**
     * show posts this with a 200 ms delay; if close or a button removes it before it runs,
     * recording never starts.
     */
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            myRecorder.readyRecord();
        }
    };

    /**
     * Runs once from initAsr, so every later show reuses this dialog and these views. Any
     * exception is only printed and leaves the fields as they were.
     */
    protected void showVoiceDialog(Context ctx) {
        try {
            //设置Dialog背景样式
            voiceDialog = new Dialog(ctx, R.style.AudioDialogStyle);
            voiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            voiceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            voiceDialog.setContentView(R.layout.layout_talk);
            voice_image = voiceDialog.findViewById(R.id.talk_log);

            talk_tv = voiceDialog.findViewById(R.id.talk_tv);

            btn_left = voiceDialog.findViewById(R.id.id_btn_left);
            btn_right = voiceDialog.findViewById(R.id.id_btn_right);

            btn_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Keeps the recording: with misCancel false, onStopRecording posts it for
                    // recognition.
                    misCancel = false;
                    timer.cancel();
                    mHandler.removeCallbacks(mLongPressRunnable);
                    voiceDialog.dismiss();
                    if (myRecorder.asrRecording) {
                        myRecorder.stop();
                        myRecorder.asrRecording = false;
                    }
                }
            });

            btn_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Set before stopping, so onStopRecording drops the recording whenever it
                    // reads the flag.
                    misCancel = true;
                    timer.cancel();

                    mHandler.removeCallbacks(mLongPressRunnable);
                    voiceDialog.dismiss();
                    if (myRecorder.asrRecording) {
                        myRecorder.stop();
                        myRecorder.asrRecording = false;
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The absolute value is clamped to the last index, so -3 gives frame 3 and 12 gives frame 8.
     */
    protected void setAudioImage() {
        int val = Math.abs(voiceValue);
        if (val >= volumeImage.length) {
            val = volumeImage.length - 1;
        }
        voice_image.setImageResource(volumeImage[val]);
    }

    /**
     * misWeiwen and the recorder context are updated on every call, but config, listener, dialog
     * and handler are set only while mHandler is null, so the Context of the first call owns the
     * dialog.
     */
    public void initAsr(Context ctx, boolean isWeiwen) {
        this.misWeiwen = isWeiwen;
        this.myRecorder = MyRecorder.getInstance();//获取录音对象
        myRecorder.setContect(ctx);
        if (mHandler == null) {//避免重复创建handler对象
            // 配置录音效果和录音输出文件的路径
            recordConfig = new MyRecorder.RecordConfig(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            myRecorder.setRecordFilePath(myRecorder.getTmpPath("hawen"));
            // The 30 000 ms cap matches the 30 000 ms countdown in timer.
            myRecorder.setRecordConfig(recordConfig).setMaxRecordTime(30 * 1000L).setVolumeInterval(200L);
            myRecorder.setStatusListener(statusListener);//设置监听
            showVoiceDialog(ctx);

            // Built with no Looper argument, so it binds to the thread that calls initAsr.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    msg.getData();
                    switch (msg.what) {

                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Requires initAsr to have run. The window borrows the keyboard view's token so the dialog
     * attaches over the input method window.
     */
    public void show(Context ctx, UyghurKeyboardView mInputView) {
        mHandler.postDelayed(mLongPressRunnable, 200);
        Window window = voiceDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.token = mInputView.getWindowToken();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        float density = OpenWnn.getAppContext().getResources().getDisplayMetrics().density; // the density scale factor (ex.2.0 for high resolution, 1.5 for medium resolution, and 1.0 for low resolution)
        // Example: a 1080 px wide keyboard at density 3.0 gives 1080 - 120 = 960 px.
        layoutParams.width = (int) (mInputView.getWidth() - 40 * density); // leave a 40dip gap
        // At density 3.0 this is 720.5, truncated to 720 px.
        layoutParams.y = (int) (240 * density + 0.5); // offset of 240dip, rounded
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        voiceDialog.show();
        // timer is one shared CountDownTimer, so each show restarts the countdown from 30 s.
        timer.start();
    }

    public void close(Context ctx) {
        misCancel = false;
        timer.cancel();
        mHandler.removeCallbacks(mLongPressRunnable);
        voiceDialog.dismiss();
        // If asrRecording is false, for example after a release within the 200 ms before
        // mLongPressRunnable runs, nothing is stopped and DialogShow prompts the user to press and
        // hold to speak.
        if (myRecorder.asrRecording) {
            myRecorder.stop();
            myRecorder.asrRecording = false;
        } else {
            myRecorder.DialogShow("请按住说话", ctx);
        }
    }

    /**
     * onStopRecording posts this. It sends the request from a new thread so the handler's thread
     * is not blocked, which means txtOutput.output runs on that worker thread; a null txtOutput
     * just drops the result.
     */
    private Runnable mASRRunnable = new Runnable() {
        @Override
        public void run() {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    String audioFilePath = myRecorder.getRecordFilePath();
                    byte[] file = myRecorder.getFileByte(audioFilePath);
                    if (misWeiwen) {
                        String finalString = myRecorder.sendAsr("http://203.0.113.10:8888/voice/api/asr", "YOUR_ASR_APP_KEY", "YOUR_ASR_APP_SECRET", "hw", file);
                        if (txtOutput != null)
                            txtOutput.output(finalString);
                    } else {
                        String finalString = myRecorder.sendAsr("http://203.0.113.10:8888/voice/api/asr", "YOUR_ASR_APP_KEY", "YOUR_ASR_APP_SECRET", "zh", file);
                        if (txtOutput != null)
                            txtOutput.output(finalString);
                    }
                }
            };
            thread.start();
        }
    };


    private long recordingTimer = 0;//录音倒计时
    /**
     * One timer for the whole object: 30 000 ms in total, ticking every 1000 ms.
     */
    private CountDownTimer timer = new TimeCount(30000, 1000);// 构造CountDownTimer对象
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Only logs; reaching zero neither stops recording nor dismisses the dialog.
            Log.i("计时log", ">>>>>>>>>>>>>>>>>计时完毕<<<<<<<<<<<<<<<<");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //计时过程显示
            recordingTimer = millisUntilFinished;
            // The cast happens before the division, so 29 400 ms shows as 29 S.
            int time = (int) millisUntilFinished / 1000;
            talk_tv.setText((time) + " S");
            Log.i("计时log", ">>>>>>>>>>>>>>>>>" + millisUntilFinished + "<<<<<<<<<<<<<<<<");
        }
    }

    private StatusListener statusListener = new StatusListener() {
        @Override
        public void onStartRecording() {
        }

        @Override
        public void onRecordData(short[] data, int length) {

        }

        @Override
        public void onVoiceVolume(final int volume) {

            // Posted to mHandler so the ImageView changes on the handler's thread rather than on
            // the thread reporting the volume.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Java division truncates toward zero: 75 gives 4, 25 gives 0, 20 gives -1
                    // which is clamped to 0, and 130 gives 10 which is clamped to 8.
                    int index = (volume - 30) / 10;
                    if (index > 8)
                        index = 8;
                    else if (index < 0)
                        index = 0;
                    voice_image.setImageResource(volumeImage[index]);
                }
            });
        }

        @Override
        public void onRecordError(int code, String msg) {
        }

        @Override
        public void onFileSaveFailed(String error) {
        }

        @Override
        public void onFileSaveSuccess(String fileUri) {
        }

        @Override
        public void onStopRecording() {
            // Recognition is posted 200 ms later and skipped after the right button cancels.
            if (misCancel == false) {
                mHandler.postDelayed(mASRRunnable, 200);
            }
        }
    };
}
