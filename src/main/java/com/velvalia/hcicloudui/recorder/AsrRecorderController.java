/*
 * Drives a speech-recognition recorder for a UI, switching it between local and cloud recognition
 * according to the init parameters. The UI sets the init parameters, config and grammar, then
 * calls start2. That call creates or reuses the recorder, re-initialises it when the init
 * parameters change, loads the grammar when needed and starts recording. Recorder callbacks become
 * RecorderState changes on the listener. Results and errors are stored in fields that the UI reads
 * through the getters after Finish, Process or Error. The cancelled flag is shared with those
 * callbacks, and once set it stops both further setup steps and further state reports.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;

import com.velvalia.hcicloudsdk.android.asr.recorder.ASRRecorder;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;
import com.velvalia.hcicloudsdk.recorder.ASRCommonRecorder;
import com.velvalia.hcicloudsdk.recorder.a;
import com.velvalia.hcicloudsdk.recorder.e;

/**
 * 用于控制录音机，本地听，云端听切换的类
 * 
 */
final class AsrRecorderController
{
	/**
	 * 网络连接状态
	 */
	public enum ConnectionState
	{
		/**
		 * 断开状态
		 */
		DISCONNECT,
		/**
		 * Wifi 状态
		 */
		WIFI,
		/**
		 * 移动网络状态
		 */
		MOBILE,
		/**
		 * 未知状态
		 */
		UNKNOWN
	};

	private static final String TAG = "AsrRecorderController";

	/**
	 * Selects which code table getErrorMessage uses; ENGINE_ERROR codes are passed through as the
	 * recorder reported them.
	 */
	enum ErrorType
	{
		/**
		 * 云端引擎错误
		 */
		ENGINE_ERROR,
		/**
		 * 录音机硬件错误
		 */
		DEVICE_ERROR,
		/**
		 * 非实时 ASR 所需
		 */
		NON_REAL_TIME_ERROR
	};

	/**
	 * UI 返回录音机事件使用的 listener 接口
	 * 
	 */
	public interface AsrRecorderUIListener
	{
		public enum RecorderState
		{
			/**
			 * 初始化
			 */
			Init,
			/**
			 * 录音
			 */
			Record,
			/**
			 * 识别
			 */
			Recognize,
			/**
			 * 完成
			 */
			Finish,
			/**
			 * 出现异常
			 */
			Error,
			/**
			 * 处理
			 */
			Process
		};

		/**
		 * recorder 状态发生改变的回调接口
		 * 
		 * @param state
		 *            当前状态
		 */
		public void onStateChanged(RecorderState state);
		
		/**
		 * 返回录音音频
		 * 
		 * @param data
		 * @param length
		 */
		public void onRecord(byte[] data, int length);

	}

	/**
	 * 存储 recognizer 返回错误的变量
	 * 
	 */
	public static class AsrRecorderErrorEntity
	{
		/**
		 * Set once by notifyError, then read by the UI after it receives the Error state.
		 */
		private ErrorType errorType;
		private int errorCode;

		public AsrRecorderErrorEntity(ErrorType errorType, int errorCode)
		{
			this.errorType = errorType;
			this.errorCode = errorCode;
		}

		public ErrorType getErrorType()
		{
			return errorType;
		}

		public void setErrorType(ErrorType errorType)
		{
			this.errorType = errorType;
		}

		public int getErrorCode()
		{
			return errorCode;
		}

		public void setErrorCode(int errorCode)
		{
			this.errorCode = errorCode;
		}
	}

	/**
	 * Returns null for ENGINE_ERROR and for any code not listed below. For example, DEVICE_ERROR
	 * with code 2 gives the read-data message, and NON_REAL_TIME_ERROR with code 0 gives the
	 * no-sound message.
	 */
	public static String getErrorMessage(ErrorType errorType, int errorCode)
	{
		String errorMessage = null;
		if (errorType == ErrorType.DEVICE_ERROR)
		{
			// 配置录音机本地错误信息
			switch (errorCode)
			{
				case 0:
					errorMessage = "本地录音机初始化异常";
					break;

				case 1:
					errorMessage = "本地录音机启动异常";
					break;

				case 2:
					errorMessage = "本地录音机读取数据异常";
					break;

				default:
					break;
			}
		} else if (errorType == ErrorType.NON_REAL_TIME_ERROR)
		{
			// Code 0 is what the no-voice-input callback sends through notifyError.
			switch (errorCode)
			{
				case 0:
					errorMessage = "未检测到声音";
					break;

				case 1:
					errorMessage = "音频缓冲区已满";
					break;

				default:
					break;
			}
		}

		return errorMessage;
	}

	/** 初始化参数 */
	private String initParam;
	/** ASR 配置 */
	private String asrConfig;
	/** 语法 */
	private String grammar;
	/**
	 * Receives every state change and every chunk of recorded audio from the recorder callbacks.
	 */
	private AsrRecorderUIListener listener;

	/** 用于存储 recorder 抛出的异常 */
	private AsrRecorderErrorEntity errorEntity = null;
	/** 存储 recorder 返回的识别结果 */
	private AsrRecogResult recogResult = null;
	/** ui界面如果点了取消,则不再进行录音机的初始化 */
	private boolean cancelled = false;
	/** recorder的初始化状态 */
	private boolean recorderInited = false;
	/** 记录recorder上一次的初始化参数 */
	private String lastInitParam;
	/** 记录上次加载的语法 */
	private String loadedGrammar;
	/** 录音机对象 */
	ASRRecorder recorder;

	/**
	 * The context is not stored; the recorder itself is created lazily by createRecorder2.
	 */
	public AsrRecorderController(Context context, String initParam,
			String asrConfig, AsrRecorderUIListener listener)
	{
		this.initParam = initParam;
		this.asrConfig = asrConfig;
		this.listener = listener;
	}

	/**
	 * 设置初始化参数
	 * 
	 * @param initParam
	 *            初始化参数
	 */
	public final void setInitParam(String initParam)
	{
		this.initParam = initParam;
	}

	/**
	 * 设置 ASR 配置参数
	 * 
	 * @param asrConfig
	 *            ASR 配置参数
	 */
	public final void setAsrConfig(String asrConfig)
	{
		this.asrConfig = asrConfig;
	}

	/**
	 * 设置 ASR 语法
	 * 
	 * @param grammar
	 *            ASR 语法
	 */
	public final void setGrammar(String grammar)
	{
		this.grammar = grammar;
	}

	/**
	 * 取消录音
	 */
	public final void cancel()
	{
		// The flag is set first, so a callback or setup step already in flight sees it and returns
		// before it reports anything more.
		cancelled = true;

		// The recorder is cancelled on a separate thread, so the calling thread does not wait for
		// it; nothing happens if no recorder has been created yet.
		new Thread()
		{
			public void run()
			{
				if (recorder != null)
				{
					recorder.cancel();
				}
			};
		}.start();
	}
	
	/**
	 * 初始化recorder 并开始录音
	 */
	public final void start2()
	{
		// Clears any earlier cancel; without this, every start after a cancel would return at
		// once.
		cancelled = false;
		createRecorder2();
	}
	
	/**
	 * 获取 recognizer 异常.
	 * 
	 * @return
	 */
	public final AsrRecorderErrorEntity getErrorEntity()
	{
		return errorEntity;
	}

	/**
	 * 获取 recognizer 返回的识别结果
	 * 
	 * @return
	 */
	public final AsrRecogResult getRecogResult()
	{
		return recogResult;
	}

	/**
	 * 实例化录音机
	 */
	private synchronized void createRecorder2()
	{
		// Synchronized, so concurrent start2 calls create, release and initialise the single
		// recorder one at a time.
		if (cancelled)
		{
			CloudLog.i(TAG, "UI cancel, return");
			return;
		}

		CloudLog.i(TAG, "createRecorder() start");

		if (recorder != null)
		{
			CloudLog.i(TAG, "recoder is NOT NULL");
			// A null initParam never triggers a release. A non-null value that differs from the
			// one used last time releases the recorder, and the same object is then initialised
			// again below.
			if (initParam != null && !initParam.equals(lastInitParam))
			{
				CloudLog.i(TAG, "asrInitParam changed");
				try
				{
					recorder.release();
				} catch (Exception e)
				{
					CloudLog.e(TAG, "recorder release error: " + e.getMessage());
				}

				recorderInited = false;
			} else
			{
				CloudLog.v(TAG, "same InitParam");
			}
		} else
		{
			CloudLog.i(TAG, "create a new asrRecorder");
			recorder = new ASRRecorder();
			recorderInited = false;
		}

		// Records the parameters now in use, so the next start2 can tell whether they changed.
		lastInitParam = initParam;

		CloudLog.i(TAG, "createRecorder() stop");

		// Recording starts only if initialisation leaves the recorder in the ready state.
		if (initRecorder2())
		{
			startRecorder2();
		}
	}

	/**
	 * 按需加载语法并开始录音
	 */
	final void startRecorder2()
	{
		CloudLog.i(TAG, "startRecorder() start");

		if (cancelled)
		{
			CloudLog.i(TAG, "UI cancel, return");
			return;
		}

		boolean isNeedLoadGrammar = false;
		// Grammar loading needs both a grammar and init parameters containing "local"; in any
		// other case the grammar is only passed to start.
		if (grammar != null)
		{
			// 本地录音才需要加载语法
			isNeedLoadGrammar = (null != initParam) ? initParam.contains("local") : false;
		}

		// 仅在录音机需要加载语法 && 需要加载的语法跟上次加载的语法不同时进行语法编译
		if (isNeedLoadGrammar && (null == loadedGrammar || !loadedGrammar.equals(grammar)))
		{
			CloudLog.i(TAG, "mGrammar: " + grammar);
			AsrGrammarId grammarId = new AsrGrammarId();
			// On success, asrConfig is rewritten to refer to the compiled grammar id. For example,
			// a second start with the same grammar string skips this block because loadedGrammar
			// already equals it.
			int state = ASRCommonRecorder.loadGrammar(asrConfig, grammar, grammarId);
			if (state == 0)
			{
				CloudLog.i(TAG, "user asrConfig: " + asrConfig);
				AsrConfig config = new AsrConfig();
				config.parseStringConfig(asrConfig);
				config.addParam("grammarType", "id");
				config.addParam("grammarId", grammarId.toString());
				// The rewritten config replaces the user's config, so later starts use it too,
				// until setAsrConfig is called again.
				asrConfig = config.getStringConfig();
				loadedGrammar = grammar;
				CloudLog.i(TAG, "new asrConfig: " + asrConfig);
			} else
			{
				// On a non-zero state the listener gets Error and the recorder is not started.
				CloudLog.e(TAG, "load grammar error: " + state);
				notifyError(ErrorType.ENGINE_ERROR, state);
				return;
			}
		}

		try
		{
			CloudLog.v(TAG, "Asr Recog Config: " + asrConfig);
			// If start throws IllegalStateException, it is only logged, and the listener gets no
			// state change.
			recorder.start(asrConfig, grammar);
		} catch (IllegalStateException e)
		{
			CloudLog.e(TAG, "recorder start: " + e.getMessage());
			e.printStackTrace();
		}
		CloudLog.i(TAG, "startRecorder() stop");
	}

	/**
	 * 用于初始化录音机
	 * 
	 * @return 初始化成功返回 true, 初始化失败返回 false
	 */
	private boolean initRecorder2()
	{
		CloudLog.i(TAG, "initRecorder() start");

		if (cancelled)
		{
			CloudLog.i(TAG, "UI cancel, return");
			return false;
		}

		CloudLog.v(TAG, "Asr Init param " + initParam);

		// 录音机状态 1 表示已就绪
		if (!recorderInited || recorder.getRecorderState() != 1)
		{
			try
			{
				recorder.init(initParam, new a()
				{
					// Audio chunks go to the listener even after cancel, since this override does
					// not check the flag.
					@Override
					public void a(byte[] data, int size)
					{
						listener.onRecord(data, size);
					}
					
					@Override
					public void a(e recorderEvent, AsrRecogResult recogResult)
					{
						// Stores the result for getRecogResult before the listener gets Finish, so
						// the UI can read the result when it handles Finish.
						if (cancelled)
							return;

						CloudLog.i(TAG, "callback -> recog finish " + recorderEvent.name());

						AsrRecorderController.this.recogResult = recogResult;
						listener.onStateChanged(AsrRecorderUIListener.RecorderState.Finish);
					}

					@Override
					public void a(e recorderEvent)
					{
						if (cancelled)
							return;

						CloudLog.i(TAG, "callback -> state changed " + recorderEvent.name());

						// Begin-record and begin-recognize map to Record and Recognize, and
						// no-voice-input becomes an error with code 0. A buffer-full event is only
						// logged; any other event is ignored.
						if (recorderEvent == e.RECORDER_EVENT_BEGIN_RECORD)
						{
							listener.onStateChanged(AsrRecorderUIListener.RecorderState.Record);
							CloudLog.d(TAG, "call back --> record");
						} else if (recorderEvent == e.RECORDER_EVENT_BEGIN_RECOGNIZE)
						{
							listener.onStateChanged(AsrRecorderUIListener.RecorderState.Recognize);
							CloudLog.d(TAG, "call back --> recognize");
						} else if (recorderEvent == e.RECORDER_EVENT_NO_VOICE_INPUT)
						{
							CloudLog.d(TAG, "call back --> no voice input");
							notifyError(ErrorType.NON_REAL_TIME_ERROR, 0);
						} else if (recorderEvent == e.RECORDER_EVENT_VOICE_BUFFER_FULL)
						{
							CloudLog.d(TAG, "call back --> buffer full");
						}

					}
					
					@Override
					public void a(e recorderEvent, int errorCode)
					{
						if (cancelled)
							return;

						CloudLog.d(TAG, "callback onRecorderEventError --> " + recorderEvent.name() + " errorCode " + errorCode);

						// Device errors keep the recorder's code, so getErrorMessage can map it;
						// engine errors are forwarded for every code except 201.
						if (recorderEvent == e.RECORDER_EVENT_DEVICE_ERROR)
						{
							notifyError(ErrorType.DEVICE_ERROR, errorCode);
						} else if (recorderEvent == e.RECORDER_EVENT_ENGINE_ERROR)
						{
							if (errorCode != 201)
							{
								notifyError(ErrorType.ENGINE_ERROR, errorCode);
							} else
							{
								// 出现此错误的时候不会被返回给 UI
							}
						}
					}
					
					@Override
					public void b(e recorderEvent, AsrRecogResult recogResult)
					{
						if (cancelled)
							return;

						CloudLog.i(TAG, "callback -> recog finish " + recorderEvent.name());

						// Stores the same result field as the finish callback, but reports Process
						// instead of Finish.
						AsrRecorderController.this.recogResult = recogResult;
						listener.onStateChanged(AsrRecorderUIListener.RecorderState.Process);
					}
				});
			} catch (IllegalStateException e)
			{
				// A failed init is only logged; the state check below still decides the return
				// value.
				CloudLog.e(TAG, "recorder init error state " + e.getMessage());
				e.printStackTrace();
			}

			// The result depends on the recorder's state after the init attempt, whether or not
			// init threw.
			if (recorder.getRecorderState() == 1)
			{
				recorderInited = true;
			} else
			{
				recorderInited = false;
			}
		}

		CloudLog.i(TAG, "initRecorder() stop");

		return recorderInited;
	}

	/**
	 * 
	 * @param errorType
	 *            错误类型
	 * @param errorCode
	 *            errorcode
	 */
	private void notifyError(ErrorType errorType, int errorCode)
	{
		CloudLog.d(TAG, "notify error invoke --> " + errorType.name() + " code: " + errorCode);

		// A new entity replaces any earlier one, so the UI sees only the latest error when it
		// handles Error.
		errorEntity = new AsrRecorderErrorEntity(errorType, errorCode);
		listener.onStateChanged(AsrRecorderUIListener.RecorderState.Error);
	}
}
