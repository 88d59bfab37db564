/*
 * Runs an AVC encoding job in the background from a Bitmap provider, a frame rate, an output path
 * and a bit rate. The static execute methods build the task and start it. doInBackground gives the
 * provider, fps, a File for the path, bitRate and the task itself to a new AvcEncoder, then calls
 * start. The task passes itself as the Processable, so any value that reaches onProcess is
 * forwarded to the base class's _publishProgress. If building or starting the task throws, the
 * exception message goes straight to the handler's onFailure.
 */
package com.valmeza.livingdetection.avc.task;

import android.graphics.Bitmap;

import com.valmeza.livingdetection.avc.IProvider;
import com.valmeza.livingdetection.avc.Processable;
import com.valmeza.livingdetection.avc.encoder.AvcEncoder;
import com.valmeza.livingdetection.avc.handler.CreatorExecuteResponseHander;

import java.io.File;

public class AvcExecuteAsyncTask extends BaseExecuteAsyncTask implements Processable {

    private final int bitRate;

    private AvcExecuteAsyncTask(
            IProvider<Bitmap> provider,
            int fps,
            final CreatorExecuteResponseHander<String> handler,
            String path,
            int bitRate) {
        super(provider, fps, handler, path);
        this.bitRate = bitRate;
    }

    @Override
    protected String doInBackground(Void... params) {

        AvcEncoder avcEncoder = new AvcEncoder(mProvider, fps, new File(mPath), bitRate,this);

        avcEncoder.start();
        return "";
    }

    public static void execute(IProvider<Bitmap> provider,
                               int fps,
                               CreatorExecuteResponseHander handler,
                               String path,
                               int bitRate) {
        try {
            new AvcExecuteAsyncTask(provider, fps,  handler, path, bitRate).execute();
        } catch (Exception e) {
            e.printStackTrace();
            // The handler is a raw type, so the String message can be passed as Param; the message
            // is null for exceptions created without one.
            handler.onFailure(e.getMessage());
        }
    }


    public static void execute(IProvider<Bitmap> provider,
                               int fps,
                               CreatorExecuteResponseHander handler,
                               String path) {
        // Delegates with a bitRate of 0, which AvcEncoder receives unchanged.
        execute(provider, fps,  handler, path, 0);
    }

    @Override
    public void onProcess(int process) {
        _publishProgress(process);
    }
}
