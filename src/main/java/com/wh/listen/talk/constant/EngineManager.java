/*
 * Scores recorded spoken answers through the native AIEngine library and turns the scores into
 * answer JSON. A caller gets the single instance and calls evaluate with a PartEngineRule whose
 * rules each name an audio file, a part and a core type. updateReviewStatus starts a request for
 * the first rule still at review status 0, and feedAudio streams that rule's file into it. Each
 * engine reply reaches engineCallback, which parses it on a new thread, stores it in lanvatiaInfos
 * under the rule's code, marks the rule and starts the next pending rule. Once no rule is pending,
 * buildResultJson either merges the scores into the rule set's stored JSON or writes fresh
 * PartA/PartB/PartC objects. The engine is then released and the listener gets the JSON and
 * recorded file paths on the UI thread.
 */
package com.wh.listen.talk.constant;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvatia.AIEngine;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.wh.chvoxlib.AIEngineHelper;
import com.wh.listen.talk.bean.LanvatiaInfo;
import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.PartEngineRule;
import com.wh.listen.talk.io.TalkPathHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one native engine handle for the process. Run state sits in instance fields shared by the
 * calling thread and the worker threads that engineCallback spawns, so a new evaluate call
 * replaces the rule set and listener of any run still going.
 */
public class EngineManager {

	private static String logTag = "EngineManager";

	/**
	 * Created lazily by getInstance; release() sets it back to null so the next getInstance builds
	 * a new engine.
	 */
	private static EngineManager instance = null;

	private Context context;
    private PartEngineRule partRule;
    private EngineCallback resultListener;

    private String userId;
    /**
     * Set by startEngine to the part of the rule being started, so at the end of a run it holds
     * the last started rule's part; buildResultJson chooses its branch ("1" to "4") from this
     * value.
     */
    private String partType;
    /**
     * Native handle returned by aiengine_new and passed to every later engine call; release() sets
     * it to 0.
     */
    private Long engineHandle;
    private String pendingId = null;

    /**
     * Engine results keyed by the rule code that findRuleCode returns for the reply's token, or -1
     * when no rule matches. It is written from callback worker threads, hence the concurrent map.
     * buildResultJson reads key 0 for parts A and C, keys 0 to 7 (or 1 to 8 in the full exam) for
     * part B, and key 9 for part C in the full exam.
     */
    private Map<Integer, LanvatiaInfo> lanvatiaInfos = new ConcurrentHashMap<>();
    /**
     * Maps a recording's constant file name without its extension to its path. The appendPart
     * methods add entries only for files that exist on disk, and the map itself is handed to
     * onResult.
     */
    private Map<String, String> filePaths = new ConcurrentHashMap<>();
    
	/**
	 * Builds the init JSON and creates the native engine; a failed creation is only noticed later
	 * when startEngine sees a null handle.
	 */
	private EngineManager(Context con) {
		this.context = con;
		// Path of the engine's profiling output file on external storage, used as the "prof"
		// output below.
		String logFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/".concat("com.gardavio.eng100.listening/").concat("log-file.txt");
		// Gives a path on disk for the provision resource, which the init JSON must reference.
		String provisionPath = AIEngineHelper.extractResourceOnce(AndroidUtils.getAppContext(), "wh-aiengine.provision", false);

		// Init JSON: app credentials from TalkConstants, the provision path, the cloud scoring
		// server with connect and server timeouts, and profiling turned on with output to the log
		// file.
		String initParamsJson =
			String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"wss://cloud.lanvatia.com:443\",\"connectTimeout\":60,\"serverTimeout\":120}, \"prof\": { \"enable\": 1, \"output\": \"%s\" }}", TalkConstants.APP_ID, TalkConstants.APP_KEY, provisionPath, logFilePath);

		engineHandle = AIEngine.aiengine_new(initParamsJson, con);
	}

	/**
	 * Double-checked lazy creation. The Context is kept only by the call that creates the
	 * instance; later calls ignore their argument until release() clears the instance.
	 */
	public static EngineManager getInstance(Context con) {
		if (instance == null) {
			synchronized (Object.class) {
				if (instance == null) {
					instance = new EngineManager(con);
				}
			}
		}
		return instance;
	}

	private void setPartRule(PartEngineRule partRule) {
		this.partRule = partRule;
	}
	
	/**
	 * Sets partType, builds the per-request start JSON and asks the engine to open a request.
	 * Returns the request id the engine writes into a 64-byte buffer, or "" when the handle is
	 * missing or no id came back; each failure is also reported to the listener.
	 */
	private String startEngine(String part, String userId, String coreType, String refText, String abilityInfo) {
		String requestId = "";
		partType = part;
		if (engineHandle == null) {
			resultListener.onError(-1, "");
			LevelLogger.info(logTag, "engine init failure");
			return requestId;
		}

		// Start JSON for cloud scoring of userId with the given coreType, the audio format from
		// TalkConstants, word-level result details, rank 100, precision 0.5 and an attached audio
		// URL. refText and abilityInfo are inserted verbatim after a trailing comma, so together
		// they must be JSON member text that completes the request object.
		String startParamsJson = String.format("{\n" + " \"coreProvideType\": \"cloud\",\n" + " \"app\": {\n" + "  \"userId\": \"%s\"\n" + " },\n" + " \"audio\": {\n" + "  \"audioType\": \"" 
		+ TalkConstants.AUDIO_FORMAT + "\",\n" + "  \"sampleRate\": " + TalkConstants.SAMPLE_RATE + ",\n" + "  \"channel\": " + TalkConstants.CATEGORY_CODE + ",\n" + "  \"sampleBytes\": " + TalkConstants.CHANNEL_CODE + "\n" + " },\n" + " \"request\": {\n" + "  \"result\": {\n" + "   \"details\": {\n" + "    \"cor\": 1,\n" + "    \"phone\": 1,\n" + "    \"sym\": 1\n" + "   },\n" + "   \"use_details\": 1\n" + "  },\n"
		+ "  \"client_params\": {\n" + "   \"ext_word_details\": 1,\n" + "   \"ext_phn_details\": 0,\n" + "   \"ext_cur_snt\": 0,\n" + "   \"ext_subitem_rank4\": 0\n" + "  },\n" + "  \"coreType\": \"%s\",\n" + "  \"rank\": 100,\n" + "  \"precision\": 0.5,\n" + "  \"attachAudioUrl\": 1,\n" + "  %s%s }\n" + "}",
		userId,
		coreType,
		refText,
		abilityInfo);

		// The engine writes the request id here; 64 bytes bounds its length.
		byte[] tokenIdBuffer = new byte[64];
		// engineCallback receives every reply for this request; the id bytes it gets tell which
		// request the reply belongs to.
		int nRet = AIEngine.aiengine_start(engineHandle, startParamsJson, tokenIdBuffer, engineCallback, context);
		LevelLogger.info(logTag, "startEngine:" + startParamsJson);
		// A non-zero return is reported, but the method goes on and still reads the buffer, so the
		// empty-id check below decides what is returned.
		if (nRet != 0) {
			if (resultListener != null)
				resultListener.onError(-1, "引擎开启失败！");
			LevelLogger.info(logTag, "start engine failure");
		}
		// String.trim removes every character up to U+0020, which includes the zero bytes left in
		// the unused tail. A 32-character id therefore comes back as a 32-character string, not
		// 64.
		requestId = new String(tokenIdBuffer, 0, tokenIdBuffer.length).trim();
		LevelLogger.info(logTag, "aiengine_start:" + nRet + ","
                        + "requestID:" + requestId);
		// An empty id is returned as "" and stored as the rule's token; updateReviewStatus and
		// findRuleCode skip empty tokens, so no reply can be matched to that rule.
		if (TextUtils.isEmpty(requestId)) {
			if (resultListener != null)
				resultListener.onError(-1, "引擎请求唯一标示为空！");
			LevelLogger.info(logTag, "start engine request id is null");
			requestId = "";
		}
		return requestId;
	}

	/**
	 * Reads the whole file into memory, feeds it to the current request and then stops the
	 * request. It runs on the calling thread, and the score is not returned here; it arrives later
	 * through engineCallback.
	 */
	public void feedAudio(String audioPath) {
		FileInputStream fis = null;
		try {
			File audioFile = new File(audioPath);
			fis = new FileInputStream(audioFile);
			// The buffer is sized from available(), which for a local file is its remaining
			// length. One read therefore usually fills it, and the next read returns -1 and ends
			// the loop.
			int availableSize = fis.available();
			byte[] data = new byte[availableSize];
			while (fis.read(data) != -1) {
				// Each pass feeds data.length bytes to the engine.
				int feedRet = AIEngine.aiengine_feed(engineHandle, data, data.length);
				LevelLogger.info(logTag, "aiengine_feed:" + feedRet);
				// On a feed failure the request is stopped at once and the error reported; the
				// stream close and the normal stop below are skipped.
				if (feedRet != 0) {
					AIEngine.aiengine_stop(engineHandle);
					if (resultListener != null)
						resultListener.onError(-1, "");
					LevelLogger.info(logTag, "engine feed audio failure");
					return;
				}
			}
			fis.close();
			// Stopping ends the audio input for this request; the score then comes through
			// engineCallback.
			int stopRet = AIEngine.aiengine_stop(engineHandle);
			LevelLogger.info(logTag, "aiengine_stop:" + stopRet);
			if (stopRet != 0) {
				if (resultListener != null)
					resultListener.onError(-1, "");
				LevelLogger.info(logTag, "stop engine failure");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (resultListener != null)
				resultListener.onError(-1, "");
		}
	}
	
	/**
	 * Deletes the native engine only while the handle is non-zero, then sets it to 0 so a repeated
	 * call does nothing. It also clears the singleton, so the next getInstance builds a new
	 * engine. engineCallback calls this before delivering the final result.
	 */
	public void release() {
		if (engineHandle != 0) {
			int delRet = AIEngine.aiengine_delete(engineHandle);
			engineHandle = (long) 0;
			instance = null;
			if (delRet != 0) {
				if (resultListener != null)
					resultListener.onError(-1, "");
				LevelLogger.info(logTag, "delete engine failure");
			}
		}
	}

	/**
	 * Stores user, rules and listener, then calls updateReviewStatus with an empty id. That id
	 * matches no rule, so the call only starts the first rule at status 0 and feeds its audio on
	 * this thread, returning 1; the rest of the run happens in engineCallback. If no rule is at
	 * status 0 it returns 0, and the JSON is built at once from stored results and delivered with
	 * code -1.
	 */
	public void evaluate(String userId, final PartEngineRule rule, EngineCallback callback) {
		this.userId = userId;
		this.partRule = rule;
		this.resultListener = callback;
        if(updateReviewStatus("", 0) == 0) {
			final String resultJson = buildResultJson();
			if(callback != null) {
				AndroidUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Posted so the listener runs on the UI thread; engineCallback posts its
						// listener calls the same way, except the one in its catch block.
						callback.onResult(-1, rule.getAnswerCode(), resultJson, filePaths);
					}
				});
			}
		}
	}

	/**
	 * Marks the rule with the given token and starts the next rule still waiting for review.
	 * Returns 1 when a rule was started, 0 when none is left and -1 without rules.
	 */
	private int updateReviewStatus(String requestId, int state) {
		if(partRule == null) {
			if (resultListener != null)
				resultListener.onError(-1, "");
			return -1;
		}
		// Marks the matching rule and picks the next pending rule in one ordered pass. Example:
		// rules A (status 1), B (token T, status 0), C (status 0) with requestId T and state 1: A
		// is skipped, B becomes 1 and is passed over, C is started and 1 is returned. Rules marked
		// -1 are never picked again.
		for (PartEngineRule.Rule rule : partRule.getRuleList()){
			String token = rule.getTokenID();
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(requestId) && token.equals(requestId)){
				rule.setReviewStatus(state);
			}
			int reviewStatus = rule.getReviewStatus();
			if(reviewStatus == 0) {
				// startEngine and feedAudio are both synchronous. When this runs inside
				// engineCallback, the next request is opened and fed on that worker thread, and
				// the caller stores the finished result only after this returns.
				String tokenId = startEngine(rule.getPart(), userId, rule.getCoreType(), rule.getRefText(), rule.getKeywords());
				// The token lets a later reply carrying this id be matched back to this rule.
				rule.setTokenID(tokenId);
				LevelLogger.info(logTag, "call back request id: " +tokenId);
 				feedAudio(rule.getAudioPath());
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Linear search returning the code of the first rule whose token equals requestId. It returns
	 * -1 when requestId is empty or nothing matches, and that -1 then becomes the key the result
	 * is stored under.
	 */
	private int findRuleCode(String requestId) {
		int code = -1;
		for (PartEngineRule.Rule rule: partRule.getRuleList()){
			rule.getReviewStatus();
			String token = rule.getTokenID();
			if (!TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(token) && requestId.equals(token)){
				code = rule.getCode();
				break;
			}
		}
		return code;
	}

	/**
	 * Branches on partType. For "1" to "3", when the rule set carries stored JSON, that JSON is
	 * parsed into OralAnswerInfoBean, updated with the scores and returned re-serialized, with no
	 * outer braces added. Without stored JSON, the matching appendPart method writes a fresh part
	 * object into sb, wrapped in braces. "4" always builds fresh JSON.
	 */
	private String buildResultJson() {
		// qcode names the directory, under the part's path from TalkPathHelper, where the
		// recordings are looked for.
		String dir = partRule.getQcode();
		String resultJson = partRule.getResultJson();
		String dirPath = TalkPathHelper.getFilePath(partType, dir);
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Part A uses a single engine result, stored under key 0.
		if("1".equals(partType)) {
			LanvatiaInfo ciInfo = lanvatiaInfos.get(0);
			if(!TextUtils.isEmpty(resultJson)) {
				OralAnswerInfoBean oralAnswerInfoBean = JsonHelper.fromJson(resultJson, OralAnswerInfoBean.class);
				OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartA().getInfo();
				List<OralAnswerInfoBean.InfoBean.QuestionListBean> list = infoBean.getQuestionList();
				OralAnswerInfoBean.InfoBean.QuestionListBean questionBean = list.get(0);

				// A failed result leaves the stored JSON unchanged, and that unchanged JSON is
				// returned below.
				if(ciInfo.getErrId() == 0) {
					LanvatiaInfo.ResultBean resultBean = ciInfo.getResult();
					double fluency = resultBean.getFluency();
					int systime = resultBean.getSystime();
					int delaytime = resultBean.getDelaytime();
					double integrity = resultBean.getIntegrity();
					double overall = resultBean.getOverall();
					double rhythm = resultBean.getRhythm();
					double pron = resultBean.getPron();
					int wavetime = resultBean.getWavetime();
					String details = resultBean.getDetails();
					// Score time is systime minus delaytime, e.g. 5200 and 1200 give "4000".
					int scoreTimes = systime - delaytime;
					String sLevel = toLevel(overall);
					// Part A is worth 20 points: overall 85 gives 85 / 100 × 20 = 17.0, formatted
					// to two decimals.
					String score = formatScore(20.0, overall);

					// The question and the part Info get the same score, level and time, because
					// part A has a single question.
					questionBean.setScoreStatus("0");
					questionBean.setDetails(details);
					questionBean.setSLevel(sLevel);
					questionBean.setWaveTimes(String.valueOf(wavetime));
					questionBean.setScoreTimes(String.valueOf(scoreTimes));
					questionBean.setScore(score);

					OralAnswerInfoBean.InfoBean.QuestionListBean.ScoreDetailBean scoreDetailBean = questionBean.getScoreDetail();
					scoreDetailBean.setAccuracy("0");
					scoreDetailBean.setFluency(String.valueOf(fluency));
					scoreDetailBean.setRhythm(String.valueOf(rhythm));
					scoreDetailBean.setIntegrity(String.valueOf(integrity));
					scoreDetailBean.setPron(String.valueOf(pron));

					infoBean.setScoreStatus("0");
					infoBean.setScore(score);
					infoBean.setSLevel(sLevel);
					infoBean.setScoreTimes(String.valueOf(scoreTimes));
					resultJson = JsonHelper.toJson(oralAnswerInfoBean);
				}
				return resultJson;
			}
			appendPartA(dirPath, sb, filePaths, ciInfo);
		} else if("2".equals(partType)) {
			if(!TextUtils.isEmpty(resultJson)) {
				OralAnswerInfoBean oralAnswerInfoBean = JsonHelper.fromJson(resultJson, OralAnswerInfoBean.class);
				OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartB().getInfo();
				List<OralAnswerInfoBean.InfoBean.QuestionListBean> list = infoBean.getQuestionList();
				double partBScore = Double.valueOf(infoBean.getScore());
				double partBScoreTimes = Double.valueOf(infoBean.getScoreTimes());
				int errorCount = 0;
				// Iterates whatever keys have results, so questions without a stored result keep
				// their stored values.
				for (Map.Entry<Integer, LanvatiaInfo> info : lanvatiaInfos.entrySet()) {
					Integer ruleCode = info.getKey();
					LanvatiaInfo ciInfo = info.getValue();
					LanvatiaInfo.ResultBean resultBean = ciInfo.getResult();
					if(ciInfo.getErrId() == 0) {
						double fluency = resultBean.getFluency();
						int systime = resultBean.getSystime();
						int delaytime = resultBean.getDelaytime();
						double integrity = resultBean.getIntegrity();
						double overall = resultBean.getOverall();
						double rhythm = resultBean.getRhythm();
						double pron = resultBean.getPron();
						int wavetime = resultBean.getWavetime();
						String details = resultBean.getDetails();
						int scoreTimes = systime - delaytime;
						String sLevel = toLevel(overall);
						partBScoreTimes = partBScoreTimes + scoreTimes;
						String score = formatScore(2.0, overall);
						partBScore = partBScore + Double.valueOf(score);

						// The rule code is used as the QuestionList index, so part B rule codes
						// must be 0-based question positions.
						OralAnswerInfoBean.InfoBean.QuestionListBean questionBean = list.get(ruleCode);
						questionBean.setScoreStatus("0");
						questionBean.setDetails(details);
						questionBean.setSLevel(sLevel);
						questionBean.setWaveTimes(String.valueOf(wavetime));
						questionBean.setScoreTimes(String.valueOf(scoreTimes));
						questionBean.setScore(score);

						OralAnswerInfoBean.InfoBean.QuestionListBean.ScoreDetailBean scoreDetailBean = questionBean.getScoreDetail();
						scoreDetailBean.setAccuracy("0");
						scoreDetailBean.setFluency(String.valueOf(fluency));
						scoreDetailBean.setRhythm(String.valueOf(rhythm));
						scoreDetailBean.setIntegrity(String.valueOf(integrity));
						// Pron is written as "0" because the non-PRED core types parse no pron
						// value.
						scoreDetailBean.setPron("0");
					} else {
						// Any failed answer sets the flag to 1; it is a flag, not a count.
						errorCount = 1;
					}
				}

				infoBean.setScoreStatus(String.valueOf(errorCount));
				infoBean.setScore(String.valueOf(partBScore));
				infoBean.setScoreTimes(String.valueOf(partBScoreTimes));
				// The total is out of 16, so it is turned into a percentage before leveling: 12 ×
				// 100 / 16 = 75 gives level "4".
				infoBean.setSLevel(toLevel(partBScore * 100 / 16.0));
				resultJson = JsonHelper.toJson(oralAnswerInfoBean);
				LevelLogger.info("partB:" + resultJson);
				return resultJson;
			}
			appendPartB(dirPath, sb, filePaths);
		} else if("3".equals(partType)) {
			// Part C mirrors part A: one result under key 0, worth 20 points when merged.
			LanvatiaInfo ciInfo = lanvatiaInfos.get(0);
			if(!TextUtils.isEmpty(resultJson)) {
				OralAnswerInfoBean oralAnswerInfoBean = JsonHelper.fromJson(resultJson, OralAnswerInfoBean.class);
				OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartC().getInfo();
				List<OralAnswerInfoBean.InfoBean.QuestionListBean> list = infoBean.getQuestionList();
				OralAnswerInfoBean.InfoBean.QuestionListBean questionBean = list.get(0);

				if(ciInfo.getErrId() == 0) {
					LanvatiaInfo.ResultBean resultBean = ciInfo.getResult();
					double fluency = resultBean.getFluency();
					int systime = resultBean.getSystime();
					int delaytime = resultBean.getDelaytime();
					double integrity = resultBean.getIntegrity();
					double overall = resultBean.getOverall();
					double rhythm = resultBean.getRhythm();
					double pron = resultBean.getPron();
					int wavetime = resultBean.getWavetime();
					String details = resultBean.getDetails();
					int scoreTimes = systime - delaytime;
					String sLevel = toLevel(overall);
					String score = formatScore(20.0, overall);

					questionBean.setScoreStatus("0");
					questionBean.setDetails(details);
					questionBean.setSLevel(sLevel);
					questionBean.setWaveTimes(String.valueOf(wavetime));
					questionBean.setScoreTimes(String.valueOf(scoreTimes));
					questionBean.setScore(score);

					OralAnswerInfoBean.InfoBean.QuestionListBean.ScoreDetailBean scoreDetailBean = questionBean.getScoreDetail();
					scoreDetailBean.setAccuracy("0");
					scoreDetailBean.setFluency(String.valueOf(fluency));
					scoreDetailBean.setRhythm(String.valueOf(rhythm));
					scoreDetailBean.setIntegrity(String.valueOf(integrity));
					scoreDetailBean.setPron(String.valueOf(pron));

					infoBean.setScoreStatus("0");
					infoBean.setScore(score);
					infoBean.setSLevel(sLevel);
					infoBean.setScoreTimes(String.valueOf(scoreTimes));
					resultJson = JsonHelper.toJson(oralAnswerInfoBean);
				}
		return resultJson;
			}
			appendPartC(dirPath, sb, filePaths, ciInfo);
		} else if("4".equals(partType)) {
			sb.append("\"ScoreInfo\":{");
			sb.append("\"Score\":");
			sb.append("\"20\",");
			sb.append("\"SLevel\":");
			sb.append("\"5\",");
			sb.append("\"ScoreStatus\":");
			sb.append("\"1\",");
			sb.append("\"ScoreTimes\":");
			sb.append("\"0\",");

			sb.append("\"OralAnswerInfo\":{");
			String partADirPath = dirPath.concat(File.separator).concat(TalkConstants.PART_A_NAME);
			// Result keys in the full exam: 0 for part A, 1 to 8 for part B (read by appendPartB
			// because partType is "4"), and 9 for part C.
			LanvatiaInfo lanvatiaPartAInfo = lanvatiaInfos.get(0);
			appendPartA(partADirPath, sb, filePaths, lanvatiaPartAInfo);
			sb.append(",");
            String partBDirPath = dirPath.concat(File.separator).concat(TalkConstants.PART_B_NAME);
            appendPartB(partBDirPath, sb, filePaths);
			sb.append(",");
			String partCDirPath = dirPath.concat(File.separator).concat(TalkConstants.PART_C_NAME);
			LanvatiaInfo lanvatiaPartCInfo = lanvatiaInfos.get(9);
			appendPartC(partCDirPath, sb, filePaths, lanvatiaPartCInfo);
			sb.append("}");
			sb.append("}");
		}
		// Closes the outer object; for parts "1" to "3" without stored JSON this wraps the single
		// part object.
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Writes the "PartC" member into sb and records the answer file's path if it exists, while
	 * FileName always uses the constant name. It reads the result without checking errId, so
	 * lanvatiaPartCInfo must carry a result bean. Info Score is scaled to 26, but the question
	 * Score is the raw overall: overall 50 gives Info 13.0 and question "50.0".
	 */
	private void appendPartC(String dirPath, StringBuilder sb, Map<String, String> filePaths, LanvatiaInfo lanvatiaPartCInfo) {
		File partCRecordFile = new File(dirPath.concat(File.separator).concat(TalkConstants.PART_C_RECORD_FILE));
		if(partCRecordFile.exists()) {
			// The map key is the constant file name without its extension, so a name like x.wav
			// gives key x.
			String fileName = TalkConstants.PART_C_RECORD_FILE.substring(0, TalkConstants.PART_C_RECORD_FILE.lastIndexOf("."));
			filePaths.put(fileName, partCRecordFile.getPath());
		}
		LanvatiaInfo.ResultBean lanvatiaPartC = lanvatiaPartCInfo.getResult();
		double pron = lanvatiaPartC.getPron();
        double fluency = lanvatiaPartC.getFluency();
		double integrity = lanvatiaPartC.getIntegrity();
		double overall = lanvatiaPartC.getOverall();
		double rhythm = lanvatiaPartC.getRhythm();
		int wavetime = lanvatiaPartC.getWavetime();
		String details = lanvatiaPartC.getDetails();
		// Details hold JSON array or object text whose own quotes would end the hand-built string,
		// so they are encoded with TextFormatUtils.encodeUrl before being placed between quotes.
		if(!TextUtils.isEmpty(details)) {
			details = TextFormatUtils.encodeUrl(details);
		}
		// Same time rule as the other parts: systime 3000 and delaytime 500 give "2500".
		int scoreTimes = lanvatiaPartC.getSystime() - lanvatiaPartC.getDelaytime();
		double rank = lanvatiaPartC.getRank();
		String partCSLevel = toLevel(overall);
		sb.append("\"PartC\":{");
		sb.append("\"Info\":{");
		sb.append("\"Score\":");
		sb.append("\"" + formatScore(26.0, overall) + "\",");
		sb.append("\"SLevel\":");
		sb.append("\"" + partCSLevel + "\",");
		sb.append("\"ScoreStatus\":");
		sb.append("\"1\",");
		sb.append("\"QuestionList\":[");
		sb.append("{");
		sb.append("\"Score\":");
		sb.append("\"" + overall + "\",");
		sb.append("\"SLevel\":");
		sb.append("\"" + partCSLevel + "\",");
		sb.append("\"FileName\":");
		sb.append("\"" + partCRecordFile.getName() + "\",");
		sb.append("\"FilePath\":");
		sb.append("\"\",");
		sb.append("\"ScoreStatus\":");
		sb.append("\"0\",");
		sb.append("\"StatusCode\":");
		sb.append("\"0\",");
        sb.append("\"ScoreTimes\":");
		sb.append("\"" + scoreTimes + "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + wavetime + "\",");
		sb.append("\"Details\":");
		sb.append("\"" + details + "\",");
        sb.append("\"ScoreDetail\":{");
		sb.append("\"Integrity\":");
		sb.append("\"" + integrity + "\",");
		sb.append("\"Accuracy\":");
		sb.append("\"0\",");
		sb.append("\"Rhythm\":");
		sb.append("\"" + rhythm + "\",");
		sb.append("\"Fluency\":");
		sb.append("\"" + fluency + "\",");
		sb.append("\"Pron\":");
		sb.append("\"" + pron + "\"");
		sb.append("}");
		sb.append("}");
		sb.append("]");
		sb.append("}");
		sb.append("}");
	}

    /**
     * Writes the "PartB" member into sb for eight answers: the three ASK files and then the five
     * QUESTION files, matched in order to eight consecutive engine results. Each answer is worth 2
     * points, 16 in all. Every one of the eight result keys must already hold a result bean. Info
     * ScoreStatus is always "1" and ScoreTimes "0".
     */
    private void appendPartB(String dirPath, StringBuilder sb, Map<String, String> filePaths) {
        String resultJson = partRule.getResultJson();
        List<OralAnswerInfoBean.InfoBean.QuestionListBean> list = null;
        if(!TextUtils.isEmpty(resultJson)) {
			OralAnswerInfoBean oralAnswerInfoBean = JsonHelper.fromJson(resultJson, OralAnswerInfoBean.class);
			OralAnswerInfoBean.InfoBean infoBean = oralAnswerInfoBean.getPartB().getInfo();
			list = infoBean.getQuestionList();
        }
		// Each file that exists is added to filePaths under its constant name without extension;
		// missing files are skipped there, but their names still appear as FileName below.
		File partBAsk1File = new File(dirPath.concat(File.separator).concat(TalkConstants.PART_B_ASK1_FILE));
        if(partBAsk1File.exists()) {
			String fileName = TalkConstants.PART_B_ASK1_FILE.substring(0, TalkConstants.PART_B_ASK1_FILE.lastIndexOf("."));
			filePaths.put(fileName, partBAsk1File.getPath());
		}
		File partBAsk2File = new File(dirPath.concat(File.separator).concat(TalkConstants.PART_B_ASK2_FILE));
        if(partBAsk2File.exists()) {
			String fileName = TalkConstants.PART_B_ASK2_FILE.substring(0, TalkConstants.PART_B_ASK2_FILE.lastIndexOf("."));
			filePaths.put(fileName, partBAsk2File.getPath());
		}
		File partBAsk3File = new File(dirPath.concat(File.separator).concat(TalkConstants.PART_B_ASK3_FILE));
        if(partBAsk3File.exists()) {
			String fileName = TalkConstants.PART_B_ASK3_FILE.substring(0, TalkConstants.PART_B_ASK3_FILE.lastIndexOf("."));
			filePaths.put(fileName, dirPath.concat(File.separator).concat(TalkConstants.PART_B_ASK3_FILE));
		}
		File partBQuestion1File = new File(dirPath.concat(File.separator).concat(TalkConstants.PART_B_QUESTION1_FILE));
        if(partBQuestion1File.exists()) {
			String fileName = TalkConstants.PART_B_QUESTION1_FILE.substring(0, TalkConstants.PART_B_QUESTION1_FILE.lastIndexOf("."));
			filePaths.put(fileName, partBQuestion1File.getPath());
		}
		File partBQuestion2File = new File(dirPath.concat(File.separator).concat(TalkConstants.PART_B_QUESTION2_FILE));
        if(partBQuestion2File.exists()) {
			String fileName = TalkConstants.PART_B_QUESTION2_FILE.substring(0, TalkConstants.PART_B_QUESTION2_FILE.lastIndexOf("."));
			filePaths.put(fileName, partBQuestion2File.getPath());
		}
		File partBQuestion3File = new File(dirPath.concat(File.separator).concat(TalkConstants.PART_B_QUESTION3_FILE));
        if(partBQuestion3File.exists()) {
			String fileName = TalkConstants.PART_B_QUESTION3_FILE.substring(0, TalkConstants.PART_B_QUESTION3_FILE.lastIndexOf("."));
			filePaths.put(fileName, partBQuestion3File.getPath());
		}
		File partBQuestion4File = new File(dirPath.concat(File.separator).concat(TalkConstants.PART_B_QUESTION4_FILE));
        if(partBQuestion4File.exists()) {
			String fileName = TalkConstants.PART_B_QUESTION4_FILE.substring(0, TalkConstants.PART_B_QUESTION4_FILE.lastIndexOf("."));
			filePaths.put(fileName, partBQuestion4File.getPath());
		}
		File partBQuestion5File = new File(dirPath.concat(File.separator).concat(TalkConstants.PART_B_QUESTION5_FILE));
        if(partBQuestion5File.exists()) {
			String fileName = TalkConstants.PART_B_QUESTION5_FILE.substring(0, TalkConstants.PART_B_QUESTION5_FILE.lastIndexOf("."));
			filePaths.put(fileName, partBQuestion5File.getPath());
		}

		// the full exam ("4") keeps part A's result at index 0, so part B starts one index later
		LanvatiaInfo.ResultBean lanvatiaPartBAsk1 = null;
		if(lanvatiaPartBAsk1 == null) {
            if("4".equals(partType)) {
                lanvatiaPartBAsk1 = lanvatiaInfos.get(1).getResult();
            } else {
                lanvatiaPartBAsk1 = lanvatiaInfos.get(0).getResult();
            }
        }
        // Each block reads overall for the score and level, systime minus delaytime for the score
        // time, and the wave time, rhythm, integrity and fluency for the detail fields.
        double partBAsk1Fluency = lanvatiaPartBAsk1.getFluency();
        double partBAsk1Integrity = lanvatiaPartBAsk1.getIntegrity();
        double partBAsk1Overall = lanvatiaPartBAsk1.getOverall();
		int partBAsk1WaveTime = lanvatiaPartBAsk1.getWavetime();
		double partBAsk1Rank = lanvatiaPartBAsk1.getRank();
		double partBAsk1Rhythm = lanvatiaPartBAsk1.getRhythm();
		int partBAsk1ScoreTimes = lanvatiaPartBAsk1.getSystime() - lanvatiaPartBAsk1.getDelaytime();
		String partBAsk1SLevel = toLevel(partBAsk1Overall);
        
		LanvatiaInfo.ResultBean lanvatiaPartBAsk2 = null;
		if(lanvatiaPartBAsk2 == null) {
            if("4".equals(partType)) {
                lanvatiaPartBAsk2 = lanvatiaInfos.get(2).getResult();
            } else {
                lanvatiaPartBAsk2 = lanvatiaInfos.get(1).getResult();
            }
        }
        double partBAsk2Fluency = lanvatiaPartBAsk2.getFluency();
        double partBAsk2Integrity = lanvatiaPartBAsk2.getIntegrity();
        double partBAsk2Overall = lanvatiaPartBAsk2.getOverall();
        double partBAsk2Rank = lanvatiaPartBAsk2.getRank();
		int partBAsk2WaveTime = lanvatiaPartBAsk2.getWavetime();
		int partBAsk2ScoreTimes = lanvatiaPartBAsk2.getSystime() - lanvatiaPartBAsk2.getDelaytime();
		double partBAsk2Rhythm = lanvatiaPartBAsk2.getRhythm();
		String partBAsk2SLevel = toLevel(partBAsk2Overall);
        
		LanvatiaInfo.ResultBean lanvatiaPartBAsk3 = null;
		if(lanvatiaPartBAsk3 == null) {
            if("4".equals(partType)) {
                lanvatiaPartBAsk3 = lanvatiaInfos.get(3).getResult();
            } else {
                lanvatiaPartBAsk3 = lanvatiaInfos.get(2).getResult();
            }
        }
		double partBAsk3Fluency = lanvatiaPartBAsk3.getFluency();
		double partBAsk3Integrity = lanvatiaPartBAsk3.getIntegrity();
		double partBAsk3Overall = lanvatiaPartBAsk3.getOverall();
		double partBAsk3Rank = lanvatiaPartBAsk3.getRank();
		int partBAsk3WaveTime = lanvatiaPartBAsk3.getWavetime();
		int partBAsk3ScoreTimes = lanvatiaPartBAsk3.getSystime() - lanvatiaPartBAsk3.getDelaytime();
		double partBAsk3Rhythm = lanvatiaPartBAsk3.getRhythm();
		String partBAsk3SLevel = toLevel(partBAsk3Overall);
        
		LanvatiaInfo.ResultBean lanvatiaPartBAsk4 = null;
		if(lanvatiaPartBAsk4 == null) {
            if("4".equals(partType)) {
                lanvatiaPartBAsk4 = lanvatiaInfos.get(4).getResult();
            } else {
                lanvatiaPartBAsk4 = lanvatiaInfos.get(3).getResult();
            }
        }
		double partBAsk4Fluency = lanvatiaPartBAsk4.getFluency();
		double partBAsk4Integrity = lanvatiaPartBAsk4.getIntegrity();
		double partBAsk4Overall = lanvatiaPartBAsk4.getOverall();
		double partBAsk4Rank = lanvatiaPartBAsk4.getRank();
		int partBAsk4WaveTime = lanvatiaPartBAsk4.getWavetime();
		int partBAsk4ScoreTimes = lanvatiaPartBAsk4.getSystime() - lanvatiaPartBAsk4.getDelaytime();
		double partBAsk4Rhythm = lanvatiaPartBAsk4.getRhythm();
		String partBAsk4SLevel = toLevel(partBAsk4Overall);
        
		LanvatiaInfo.ResultBean lanvatiaPartBAsk5 = null;
		if(lanvatiaPartBAsk5 == null) {
            if("4".equals(partType)) {
                lanvatiaPartBAsk5 = lanvatiaInfos.get(5).getResult();
            } else {
                lanvatiaPartBAsk5 = lanvatiaInfos.get(4).getResult();
            }
        }
		double partBAsk5Fluency = lanvatiaPartBAsk5.getFluency();
		double partBAsk5Integrity = lanvatiaPartBAsk5.getIntegrity();
		double partBAsk5Overall = lanvatiaPartBAsk5.getOverall();
		double partBAsk5Rank = lanvatiaPartBAsk5.getRank();
        int partBAsk5WaveTime = lanvatiaPartBAsk5.getWavetime();
		int partBAsk5ScoreTimes = lanvatiaPartBAsk5.getSystime() - lanvatiaPartBAsk5.getDelaytime();
        double partBAsk5Rhythm = lanvatiaPartBAsk5.getRhythm();
        String partBAsk5SLevel = toLevel(partBAsk5Overall);
        
		LanvatiaInfo.ResultBean lanvatiaPartBAsk6 = null;
		if(lanvatiaPartBAsk6 == null) {
            if("4".equals(partType)) {
                lanvatiaPartBAsk6 = lanvatiaInfos.get(6).getResult();
            } else {
                lanvatiaPartBAsk6 = lanvatiaInfos.get(5).getResult();
            }
        }
        double partBAsk6Fluency = lanvatiaPartBAsk6.getFluency();
        double partBAsk6Integrity = lanvatiaPartBAsk6.getIntegrity();
        double partBAsk6Overall = lanvatiaPartBAsk6.getOverall();
        double partBAsk6Rank = lanvatiaPartBAsk6.getRank();
        int partBAsk6WaveTime = lanvatiaPartBAsk6.getWavetime();
		int partBAsk6ScoreTimes = lanvatiaPartBAsk6.getSystime() - lanvatiaPartBAsk6.getDelaytime();
        double partBAsk6Rhythm = lanvatiaPartBAsk6.getRhythm();
        String partBAsk6SLevel = toLevel(partBAsk6Overall);
        
		LanvatiaInfo.ResultBean lanvatiaPartBAsk7 = null;
		if(lanvatiaPartBAsk7 == null) {
            if("4".equals(partType)) {
                lanvatiaPartBAsk7 = lanvatiaInfos.get(7).getResult();
            } else {
                lanvatiaPartBAsk7 = lanvatiaInfos.get(6).getResult();
            }
        }
        double partBAsk7Fluency = lanvatiaPartBAsk7.getFluency();
        double partBAsk7Integrity = lanvatiaPartBAsk7.getIntegrity();
        double partBAsk7Overall = lanvatiaPartBAsk7.getOverall();
        double partBAsk7Rank = lanvatiaPartBAsk7.getRank();
		int partBAsk7WaveTime = lanvatiaPartBAsk7.getWavetime();
		int partBAsk7ScoreTimes = lanvatiaPartBAsk7.getSystime() - lanvatiaPartBAsk7.getDelaytime();
        double partBAsk7Rhythm = lanvatiaPartBAsk7.getRhythm();
        String partBAsk7SLevel = toLevel(partBAsk7Overall);
        
		LanvatiaInfo.ResultBean lanvatiaPartBAsk8 = null;
		if(lanvatiaPartBAsk8 == null) {
            if("4".equals(partType)) {
                lanvatiaPartBAsk8 = lanvatiaInfos.get(8).getResult();
            } else {
                lanvatiaPartBAsk8 = lanvatiaInfos.get(7).getResult();
            }
        }
        double partBAsk8Fluency = lanvatiaPartBAsk8.getFluency();
        double partBAsk8Integrity = lanvatiaPartBAsk8.getIntegrity();
        double partBAsk8Overall = lanvatiaPartBAsk8.getOverall();
        double partBAsk8Rank = lanvatiaPartBAsk8.getRank();
        int partBAsk8WaveTime = lanvatiaPartBAsk8.getWavetime();
		int partBAsk8ScoreTimes = lanvatiaPartBAsk8.getSystime() - lanvatiaPartBAsk8.getDelaytime();
        double partBAsk8Rhythm = lanvatiaPartBAsk8.getRhythm();
        String partBAsk8SLevel = toLevel(partBAsk8Overall);
        
        // Part B's Info score is the mean of the eight overall values, scaled to 16 points. With
        // all eight at 75 the mean is 75, which gives 12.0 and level "4".
        double partBScore = (partBAsk1Overall + partBAsk2Overall + partBAsk3Overall + partBAsk4Overall + partBAsk5Overall + partBAsk6Overall + partBAsk7Overall + partBAsk8Overall)/8.00;
        // Points per answer; eight answers at 2 points make up the part's 16.
        int Question1Score = 2;
        String partBSLevel = toLevel(partBScore);
        sb.append("\"PartB\":{");
        sb.append("\"Info\":{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(16.0, partBScore) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + partBSLevel + "\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"1\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"0\",");
        sb.append("\"QuestionList\":[");
        sb.append("{");
        sb.append("\"Score\":");
        // Each answer is scaled to 2 points: overall 75 gives 1.5.
        sb.append("\"" + formatScore(Question1Score, partBAsk1Overall) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + partBAsk1SLevel + "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + partBAsk1File.getName() + "\",");
        sb.append("\"FilePath\":");
        sb.append("\"\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"0\",");
        sb.append("\"StatusCode\":");
        sb.append("\"0\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + partBAsk1ScoreTimes + "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + partBAsk1WaveTime + "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + partBAsk1Integrity + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + partBAsk1Rhythm + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + partBAsk1Fluency + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");
        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(Question1Score, partBAsk2Overall) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + partBAsk2SLevel + "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + partBAsk2File.getName() + "\",");
        sb.append("\"FilePath\":");
        sb.append("\"\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"0\",");
        sb.append("\"StatusCode\":");
        sb.append("\"0\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + partBAsk2ScoreTimes + "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + partBAsk2WaveTime + "\",");
		sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + partBAsk2Integrity + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + partBAsk2Rhythm + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + partBAsk2Fluency + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");
        
        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(Question1Score, partBAsk3Overall) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + partBAsk3SLevel + "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + partBAsk3File.getName() + "\",");
        sb.append("\"FilePath\":");
        sb.append("\"\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"0\",");
        sb.append("\"StatusCode\":");
        sb.append("\"0\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + partBAsk3ScoreTimes + "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + partBAsk3WaveTime + "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + partBAsk3Integrity + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + partBAsk3Rhythm + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + partBAsk3Fluency + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");
        
        // From the fourth item on, file names come from the QUESTION files; the first three items
        // use the ASK files.
        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(Question1Score, partBAsk4Overall) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + partBAsk4SLevel + "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + partBQuestion1File.getName() + "\",");
        sb.append("\"FilePath\":");
        sb.append("\"\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"0\",");
        sb.append("\"StatusCode\":");
        sb.append("\"0\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + partBAsk4ScoreTimes + "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + partBAsk4WaveTime + "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + partBAsk4Integrity + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + partBAsk4Rhythm + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + partBAsk4Fluency + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");
        
        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(Question1Score, partBAsk5Overall) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + partBAsk5SLevel + "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + partBQuestion2File.getName() + "\",");
        sb.append("\"FilePath\":");
        sb.append("\"\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"0\",");
		sb.append("\"StatusCode\":");
		sb.append("\"0\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + partBAsk5ScoreTimes + "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + partBAsk5WaveTime + "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + partBAsk5Integrity + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + partBAsk5Rhythm + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + partBAsk5Fluency + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");
        
        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(Question1Score, partBAsk6Overall) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + partBAsk6SLevel + "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + partBQuestion3File.getName() + "\",");
        sb.append("\"FilePath\":");
        sb.append("\"\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"0\",");
        sb.append("\"StatusCode\":");
        sb.append("\"0\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + partBAsk6ScoreTimes + "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + partBAsk6WaveTime + "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + partBAsk6Integrity + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + partBAsk6Rhythm + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + partBAsk6Fluency + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
        sb.append("}");
        sb.append("},");
        
        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(Question1Score, partBAsk7Overall) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + partBAsk7SLevel + "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + partBQuestion4File.getName() + "\",");
        sb.append("\"FilePath\":");
        sb.append("\"\",");
        sb.append("\"ScoreStatus\":");
        sb.append("\"0\",");
        sb.append("\"StatusCode\":");
        sb.append("\"0\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + partBAsk7ScoreTimes + "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + partBAsk7WaveTime + "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + partBAsk7Integrity + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + partBAsk7Rhythm + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + partBAsk7Fluency + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
		sb.append("}");
		sb.append("},");

        sb.append("{");
        sb.append("\"Score\":");
        sb.append("\"" + formatScore(Question1Score, partBAsk8Overall) + "\",");
        sb.append("\"SLevel\":");
        sb.append("\"" + partBAsk8SLevel + "\",");
        sb.append("\"FileName\":");
        sb.append("\"" + partBQuestion5File.getName() + "\",");
        sb.append("\"FilePath\":");
        sb.append("\"\",");
        sb.append("\"ScoreStatus\":");
		sb.append("\"0\",");
        sb.append("\"StatusCode\":");
        sb.append("\"0\",");
        sb.append("\"ScoreTimes\":");
        sb.append("\"" + partBAsk8ScoreTimes + "\",");
        sb.append("\"WaveTimes\":");
        sb.append("\"" + partBAsk8WaveTime + "\",");
        sb.append("\"ScoreDetail\":{");
        sb.append("\"Integrity\":");
        sb.append("\"" + partBAsk8Integrity + "\",");
        sb.append("\"Accuracy\":");
        sb.append("\"0\",");
        sb.append("\"Rhythm\":");
        sb.append("\"" + partBAsk8Rhythm + "\",");
        sb.append("\"Fluency\":");
        sb.append("\"" + partBAsk8Fluency + "\",");
        sb.append("\"Pron\":");
        sb.append("\"0\"");
		sb.append("}");
		sb.append("}");
		sb.append("]");
		sb.append("}");
		sb.append("}");
    }

	/**
	 * Writes the "PartA" member into sb and records the answer file's path if it exists. Unlike
	 * the other two appenders, it checks errId: on an engine error the result bean is never read,
	 * all numbers stay 0, the level stays "", and Info ScoreStatus and question StatusCode become
	 * "1".
	 */
	private void appendPartA(String dirPath, StringBuilder sb, Map<String, String> filePaths, LanvatiaInfo lanvatiaInfo) {
		File partARecordFile = new File(dirPath.concat(File.separator).concat(TalkConstants.PART_A_RECORD_FILE));
		if(partARecordFile.exists()) {
			String fileName = TalkConstants.PART_A_RECORD_FILE.substring(0, TalkConstants.PART_A_RECORD_FILE.lastIndexOf("."));
			filePaths.put(fileName, partARecordFile.getPath());
		}
		// Defaults written when errId is non-zero.
		double partAPron = 0.0;
		double partAFluency = 0.0;
		double partAIntegrity = 0.0;
		double partAOverall = 0.0;
		double partARhythm = 0.0;
		int partAWaveTime = 0;
		int partAScoreTimes = 0;
		String partASLevel = "";
		String partADetails = "";
		
		int errId = lanvatiaInfo.getErrId();
		if(errId == 0) {
			LanvatiaInfo.ResultBean resultBean = lanvatiaInfo.getResult();
			partAPron = resultBean.getPron();
			partAFluency = resultBean.getFluency();
			partAIntegrity = resultBean.getIntegrity();
			partAOverall = resultBean.getOverall();
			partARhythm = resultBean.getRhythm();
			partAWaveTime = resultBean.getWavetime();
			int partASysTime = resultBean.getSystime();
			int partADelayTime = resultBean.getDelaytime();
			partADetails = resultBean.getDetails();
			// Encoded for the same reason as part C's details: raw JSON text would break the
			// quoted value.
			if(!TextUtils.isEmpty(partADetails)) {
				partADetails = TextFormatUtils.encodeUrl(partADetails);
			}
			partASLevel = toLevel(partAOverall);
			partAScoreTimes = partASysTime - partADelayTime;
		}
		sb.append("\"PartA\":{");
		sb.append("\"Info\":{");
		sb.append("\"Score\":");
		// Info Score is out of 20 while the question Score is the raw overall: overall 80 gives
		// Info 16.0 and question "80.0".
		sb.append("\"" + formatScore(20.0, partAOverall) + "\",");
		sb.append("\"SLevel\":");
		sb.append("\"" + partASLevel + "\",");
		sb.append("\"ScoreStatus\":");
		if(errId == 0) {
			sb.append("\"0\",");
		} else {
			sb.append("\"1\",");
		}
		sb.append("\"QuestionList\":[");
		sb.append("{");
		sb.append("\"Score\":");
		sb.append("\"" + partAOverall + "\",");
		sb.append("\"SLevel\":");
		sb.append("\"" + partASLevel + "\",");
		sb.append("\"FileName\":");
		sb.append("\"" + partARecordFile.getName() + "\",");
		sb.append("\"FilePath\":");
		sb.append("\"\",");
		sb.append("\"WaveTimes\":");
		sb.append("\"" + partAWaveTime + "\",");
		sb.append("\"ScoreTimes\":");
		sb.append("\"" + partAScoreTimes + "\",");
		sb.append("\"ScoreStatus\":");
		sb.append("\"0\",");
		sb.append("\"StatusCode\":");
		if(errId == 0) {
			sb.append("\"0\",");
		} else {
			sb.append("\"1\",");
		}
		sb.append("\"Details\":");
		sb.append("\"" + partADetails + "\",");
		sb.append("\"ScoreDetail\":{");
		sb.append("\"Integrity\":");
		sb.append("\"" + partAIntegrity + "\",");
		sb.append("\"Accuracy\":");
		sb.append("\"0\",");
		sb.append("\"Rhythm\":");
		sb.append("\"" + partARhythm + "\",");
		sb.append("\"Fluency\":");
		sb.append("\"" + partAFluency + "\",");
		sb.append("\"Pron\":");
		sb.append("\"" + partAPron + "\"");
		sb.append("}");
		sb.append("}");
		sb.append("]");
		sb.append("}");
		sb.append("}");
	}

	/**
	 * Treats rawScore as a 0 to 100 value and scales it to maxScore, then formats it to two
	 * decimals: formatScore(16.0, 75) computes 0.75 × 16 = 12.0.
	 */
	private String formatScore(double maxScore, double rawScore) {
		rawScore = rawScore / 100.0;
		double score = rawScore * maxScore;
		return NumberFormatUtils.formatTwoDecimals(score);
	}

	/**
	 * Buckets a 0 to 100 score into levels "1" to "5" of width 20, each including its upper bound:
	 * 40 gives "2", 40.5 gives "3". Values of 1 or less, values above 100 and NaN all give "0".
	 */
	private String toLevel(double s) {
		if(s > 1 && s <= 20) {
			return "1";
		}
		if(s > 20 && s <= 40) {
			return "2";
		}
		if(s > 40 && s <= 60) {
			return "3";
		}
		if(s > 60 && s <= 80) {
			return "4";
		}
		if(s > 80 && s <= 100) {
			return "5";
		}
		return "0";
	}

	/**
	 * Turns a reply into LanvatiaInfo according to the request's coreType. A missing numeric field
	 * makes getInt or getDouble throw JSONException out to engineCallback's catch. A reply without
	 * a "result" object, or with a coreType not listed, yields a LanvatiaInfo with no result bean.
	 */
	private LanvatiaInfo parseLanvatiaResult(String requestId, String coreType, String resultJson) throws JSONException {
		JSONObject jsonObject = new JSONObject(resultJson);
		LanvatiaInfo lanvatiaInfo = new LanvatiaInfo();
		JSONObject resultObject;
		try {
			// Error replies may lack "result"; the empty info returned here is still stored, and
			// the caller sets its token and errId.
			resultObject = jsonObject.getJSONObject("result");
		} catch(JSONException e) {
			e.printStackTrace();
			return lanvatiaInfo;
		}
		// The PRED core type carries the full set of measures, including fluency, pron, rhythm,
		// integrity and an array of details.
		if(TalkConstants.PRED_EXAM_CODE.equals(coreType)) {
			double partAFluency = resultObject.getDouble("fluency");
			double partAPron = resultObject.getDouble("pron");
			double partARhythm = resultObject.getDouble("rhythm");
			int partARank = resultObject.getInt("rank");
			int partAWaveTime = resultObject.getInt("wavetime");
			int partADelayTime = resultObject.getInt("delaytime");
			int partASysTime = resultObject.getInt("systime");
			double partAOverall = resultObject.getDouble("overall");
			int partAPreTime = resultObject.getInt("pretime");
			double partAPrecision = resultObject.getDouble("precision");
			double partAIntegrity = resultObject.getDouble("integrity");
			lanvatiaInfo.setTokenId(requestId);
			LanvatiaInfo.ResultBean lanvatiaPartA = new LanvatiaInfo.ResultBean();
			lanvatiaPartA.setFluency(partAFluency);
			lanvatiaPartA.setPron(partAPron);
			lanvatiaPartA.setRhythm(partARhythm);
			lanvatiaPartA.setRank(partARank);
			lanvatiaPartA.setWavetime(partAWaveTime);
			lanvatiaPartA.setDelaytime(partADelayTime);
			lanvatiaPartA.setSystime(partASysTime);
			lanvatiaPartA.setOverall(partAOverall);
			lanvatiaPartA.setPretime(partAPreTime);
			// setPretime is called twice with the same value, so the second call changes nothing.
			lanvatiaPartA.setPretime(partAPreTime);
			lanvatiaPartA.setPrecision(partAPrecision);
			lanvatiaPartA.setIntegrity(partAIntegrity);
			lanvatiaPartA.setDetails(resultObject.getJSONArray("details").toString());
			lanvatiaInfo.setResult(lanvatiaPartA);
		} else if(TalkConstants.SCENE_EXAM_CODE.equals(coreType)) {

			int partBRank = resultObject.getInt("rank");
			int partBWaveTime = resultObject.getInt("wavetime");
			int partBDelayTime = resultObject.getInt("delaytime");
			int partBSysTime = resultObject.getInt("systime");
			double partBOverall = resultObject.getDouble("overall");
			int partBPreTime = resultObject.getInt("pretime");
			double partBPrecision = resultObject.getDouble("precision");
			lanvatiaInfo.setTokenId(requestId);
			LanvatiaInfo.ResultBean lanvatiaPartA = new LanvatiaInfo.ResultBean();
			lanvatiaPartA.setFluency(0.0);
			lanvatiaPartA.setPron(0.0);
			lanvatiaPartA.setRhythm(0.0);
			lanvatiaPartA.setRank(partBRank);
			lanvatiaPartA.setWavetime(partBWaveTime);
			lanvatiaPartA.setDelaytime(partBDelayTime);
			lanvatiaPartA.setSystime(partBSysTime);
			lanvatiaPartA.setOverall(partBOverall);
			lanvatiaPartA.setPretime(partBPreTime);
			lanvatiaPartA.setPretime(partBPreTime);
			lanvatiaPartA.setPrecision(partBPrecision);
			lanvatiaPartA.setIntegrity(0.0);
			lanvatiaPartA.setDetails("");
			lanvatiaInfo.setResult(lanvatiaPartA);
		} else if(TalkConstants.PARTIAL_EXAM_CODE.equals(coreType)) {
			int partWordRank = resultObject.getInt("rank");
			int partWordWaveTime = resultObject.getInt("wavetime");
			int partWordDelayTime = resultObject.getInt("delaytime");
			int partWordSysTime = resultObject.getInt("systime");
			double partWordOverall = resultObject.getDouble("overall");
			int partWordPreTime = resultObject.getInt("pretime");
			double partWordPrecision = resultObject.getDouble("precision");
			lanvatiaInfo.setTokenId(requestId);
			LanvatiaInfo.ResultBean lanvatiaPartA = new LanvatiaInfo.ResultBean();
			lanvatiaPartA.setFluency(0.0);
			lanvatiaPartA.setPron(0.0);
			lanvatiaPartA.setRhythm(0.0);
			lanvatiaPartA.setRank(partWordRank);
			lanvatiaPartA.setWavetime(partWordWaveTime);
			lanvatiaPartA.setDelaytime(partWordDelayTime);
			lanvatiaPartA.setSystime(partWordSysTime);
			lanvatiaPartA.setOverall(partWordOverall);
			lanvatiaPartA.setPretime(partWordPreTime);
			lanvatiaPartA.setPretime(partWordPreTime);
			lanvatiaPartA.setPrecision(partWordPrecision);
			lanvatiaPartA.setIntegrity(0.0);
			lanvatiaPartA.setDetails(resultObject.getJSONObject("details").toString());
			lanvatiaInfo.setResult(lanvatiaPartA);
		}
		return lanvatiaInfo;
	}

	/**
	 * Listener for a run's outcome. engineCallback reports per-request engine errors through
	 * onError as they happen, and may later still deliver onResult when the last rule finishes.
	 */
	public interface EngineCallback {
		void onError(int code, String msg);

		/**
		 * code is 0 when the final reply succeeded and -1 when it failed or when evaluate found
		 * nothing pending. The third argument carries the JSON from buildResultJson, and filePaths
		 * is this manager's own map.
		 */
		void onResult(int code, String answerCode, String resultCode, Map<String, String> filePaths);
	}
    
	/**
	 * Registered with every request in startEngine. It returns 0 at once and hands each reply to a
	 * new thread, so parsing, starting and feeding the next rule, and building the JSON all happen
	 * outside the engine's callback.
	 */
	private AIEngine.aiengine_callback engineCallback = new AIEngine.aiengine_callback() {
			
		@Override
		public int run(byte[] id, int type, byte[] data, int size) {

			new Thread(new Runnable() {
					
				@Override
				public void run() {
					try {
						// Only JSON messages are handled; other message types are ignored.
						if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
							// The id bytes are decoded with the platform charset and are not
							// trimmed, so they must equal the token startEngine saved for the rule
							// to be found.
							final String requestId = new String(id);
							if(TextUtils.isEmpty(requestId)) {
								if (resultListener != null)
									resultListener.onError(-1, "");
								LevelLogger.info(logTag, "engine request id is null");
								return;
							}
							LevelLogger.info(logTag, "call back token id: " +requestId);
							String result = new String(data, 0, size).trim();
							LevelLogger.info(logTag, result);
							JSONObject json = new JSONObject(result);
							int tmpErrId = 0;
							String tmpStrError = "";
							// errId and error default to 0 and "" when absent, so a reply without
							// errId counts as success.
							if (json.has("errId"))
								tmpErrId = json.getInt("errId");
							if (json.has("error"))
								tmpStrError = json.getString("error");
							// coreType is read back from the request parameters echoed in the
							// reply; if they are missing, the lookup throws into the catch below.
							JSONObject paramsJson = json.getJSONObject("params");
							JSONObject requestJson = paramsJson.getJSONObject("request");
							String coreType = requestJson.getString("coreType");
							LanvatiaInfo lanvatiaInfo = parseLanvatiaResult(requestId, coreType, result);
							final int errId = tmpErrId;
							final String strError = tmpStrError;
							lanvatiaInfo.setTokenId(requestId);
							lanvatiaInfo.setErrId(errId);
							lanvatiaInfo.setError(strError);
							// Success path: the rule is marked 1 and the next pending rule is
							// started before this result is stored. A state of 0 means no rule is
							// left, so the final JSON is built.
							if(errId == 0) {
								int state = updateReviewStatus(requestId, 1);
								int ruleCode = findRuleCode(requestId);
								lanvatiaInfos.put(ruleCode, lanvatiaInfo);
								if(state == 0) {
									final String resultJson = buildResultJson();
									if(resultListener != null) {
										// The engine is released before the listener runs, so the
										// next getInstance call creates a new engine.
										release();
										AndroidUtils.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												resultListener.onResult(0, partRule.getAnswerCode(), resultJson, filePaths);
											}
										});
									}
								}
							} else {
								// Both error branches report onError, store the failed result,
								// mark the rule -1 and finish the run in the same way. This branch
								// also calls release before building the JSON, so the release
								// inside the listener check finds the handle at 0 and does
								// nothing.
								if(errId == 60014 || errId == 60010 || errId == 60022) {
									if (resultListener != null) {
										AndroidUtils.runOnUiThread(new Runnable() {
												@Override
												public void run() {
										            resultListener.onError(errId, strError);
												}
										});
									}
									// The failed result is still stored so the JSON can show its
									// error status; appendPartA, for example, writes zeros and
									// status "1".
									int ruleCode = findRuleCode(requestId);
									lanvatiaInfos.put(ruleCode, lanvatiaInfo);
									// Status -1 keeps the failed rule from being picked again, and
									// the run continues with the next pending rule.
									int state = updateReviewStatus(requestId, -1);
									if(state == 0) {
										release();
										final String resultJson = buildResultJson();
										if(resultListener != null) {
											release();
											AndroidUtils.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													resultListener.onResult(-1, partRule.getAnswerCode(), resultJson, filePaths);
												}
											});
										}
									}
								} else {
									if (resultListener != null) {
										AndroidUtils.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												resultListener.onError(errId, strError);
											}
										});
									}
									int ruleCode = findRuleCode(requestId);
									lanvatiaInfos.put(ruleCode, lanvatiaInfo);
									int state = updateReviewStatus(requestId, -1);
									if(state == 0) {
										final String resultJson = buildResultJson();
										if(resultListener != null) {
											release();
											AndroidUtils.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													resultListener.onResult(-1, partRule.getAnswerCode(), resultJson, filePaths);
												}
											});
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// Parse errors, missing fields and exceptions from starting the next rule
						// or building the JSON all end here. onError is called directly on this
						// worker thread, and no further rule is started from this reply.
						e.printStackTrace();
						if (resultListener != null)
							resultListener.onError(-1, "");
					}
				}
			}).start();
			return 0;
		}
	};
    
}
