/*
 * Records microphone audio as AMR narrow-band into a new file under the app's private audio
 * directory. start() opens the file stream and then the MediaRecorder. stop() ends the recording.
 * Both end in release(), which frees the recorder and closes the stream; getRcdFilePath() then
 * gives the path of the last file started.
 */
package com.valmezo.netphone.utils;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音: records the microphone into an AMR file under the app's files dir (audio/).
 */
public class SoundMeter {

	private final Context context;
	private MediaRecorder mRecorder = null;
	private FileOutputStream rcdFile = null;
	private String rcdFilePath = null;

	public SoundMeter(Context context) {
		this.context = context;
	}

	/**
	 * 开始录音到新文件
	 * @return 是否成功开始
	 */
	public boolean start() {
		File dir = new File(context.getFilesDir(), "audio");
		dir.mkdirs();
		// The file name is the millisecond clock value plus .amr, and the path is kept even if the
		// recording then fails to start.
		rcdFilePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		try {
			rcdFile = new FileOutputStream(rcdFilePath);
			mRecorder = new MediaRecorder();
			// MediaRecorder needs source, output format, encoder and output file set in this order
			// before prepare() and start(); out of order it throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(rcdFile.getFD());
			mRecorder.prepare();
			mRecorder.start();
			return true;
		} catch (Exception e) {
			LogUtil.e("录音启动失败", e);
			// Undoes whatever was set up before the failure, so no half-built recorder or open
			// stream is left behind.
			release();
			return false;
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (Exception e) {
				LogUtil.e("录音停止失败", e);
			}
			// Runs even when stop() threw, so the recorder and file are released on every path.
			release();
		}
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (rcdFile != null) {
			try {
				rcdFile.close();
			} catch (IOException e) {
				LogUtil.e("录音文件关闭失败", e);
			}
			rcdFile = null;
		}
	}

	/**
	 * @return 最近一次录音文件路径
	 */
	public String getRcdFilePath() {
		return rcdFilePath;
	}
}
