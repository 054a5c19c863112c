/*
 * Detects shakes from the accelerometer and reports them to the Handler as "shakeEnable" JSON
 * messages. toggleListening registers or unregisters this object as the sensor listener. On a
 * strong reading, onSensorChanged posts "start" and vibrates for one second. A background thread
 * then waits one second and, on the UI thread, posts "stop" and clears isShaking. As a result,
 * each shake yields one start/stop pair, and readings during that second are ignored.
 */
package com.drabetro.cloud.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkShakeEntity;
import com.cmstopcloud.librarys.utils.FastJsonTools;

@SuppressLint("HandlerLeak")
public class ShakeHandler implements SensorEventListener {

    private SensorManager sensorManager = null;
    private Vibrator vibrator = null;
    private Activity activity;
    /**
     * Mirrors whether this object is registered, so successive toggleListening calls alternate
     * between registering and unregistering.
     */
    private boolean isListening = false;
    /**
     * True from a detected shake until "stop" is posted; it suppresses new detections in between.
     */
    private boolean isShaking;
    private Handler handler;

    public ShakeHandler(Activity activity, Handler handler) {
        this.activity = activity;
        sensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
        this.handler = handler;
    }

    /**
     * The first call registers for the default accelerometer at SENSOR_DELAY_NORMAL; the next call
     * unregisters.
     */
    public void toggleListening() {
        if (isListening) {
            sensorManager.unregisterListener(this);
            isListening = false;
        } else {
            isListening = true;
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Wraps the status in a "shakeEnable" entity and posts its JSON as a what-200 message; if
     * serialization throws, the error is only printed.
     */
    private void sendShakeStatus(String status) {
        JsSdkEntity<JsSdkShakeEntity> jsSdkEntity = new JsSdkEntity<>();
        jsSdkEntity.setMethod("shakeEnable");
        JsSdkShakeEntity shakeEntity = new JsSdkShakeEntity();
        shakeEntity.setStatus(status);
        jsSdkEntity.setData(shakeEntity);

        try {
            String responseString = FastJsonTools.createJsonString(jsSdkEntity);
            Message message = handler.obtainMessage();
            message.what = 200;
            message.obj = responseString;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            //通过加速度传感器判断是否上下左右摇
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17) && !isShaking) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendShakeStatus("start");
                    }
                });
                // Set right after the "start" post is queued, so later sensor callbacks skip
                // detection until the UI thread clears it.
                isShaking = true;
                vibrator.vibrate(1000);
                // Sleeping on a separate thread keeps the sensor callback from blocking; "stop"
                // arrives about one second after "start", matching the vibration length.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendShakeStatus("stop");
                                isShaking = false;
                            }
                        });
                    }
                }.start();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
