/*
 * Unpacks zipped asset packages into one directory per package under a local root, and skips a
 * package whose stored digest marker still matches the asset. It also reads the unpacked
 * resources: it finds a VAD .bin file and builds the engine's JSON configuration from each
 * package's conf.xml. The multi-package extract checks its arguments, then calls the
 * single-package extract once per name in order. It rescales each package's 0..1 progress into a
 * share of the overall range. Extraction reports failure as a returned error string instead of
 * throwing, and the config loader logs failures and returns null.
 */
package com.lanvatia.aiengine;

import android.content.res.AssetManager;

import androidx.annotation.NonNull;

import com.lanvatia.aiengine.inner.AILog;
import com.lanvatia.aiengine.inner.BaseException;
import com.lanvatia.aiengine.inner.FUN;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 资源相关的工具类
 */
public class ResTool {
    /**
     * 载入资源时的提示
     */
    public interface ExtractHint {
        /**
         * 进度通知
         *
         * @param progress 进度值（0.0 - 1.0）
         */
        void onProgress(float progress);
    }

    /**
     * 载入资源包（可多个）
     *
     * @param assetMng   Android 系统的 AssetManager
     * @param assetNames 定义包括了资源名称的数组
     * @param resRoot    资源文件保存的本地根路径
     * @param hint       进度回调
     * @return 错误信息<br />
     * 返回 null 表示成功<br />
     * 返回 非 null 表示加载失败的错误描述
     */
    public static String extract(final AssetManager assetMng, String[] assetNames, final File resRoot, final ExtractHint hint) {
        if (assetMng == null) {
            return "extract fail: 'assetMng is null";
        }

        if (resRoot == null) {
            return "extract fail: 'resRoot' is null";
        }

        // A null or empty list counts as success, and full progress is still reported so that a
        // caller waiting for 1.0 can finish.
        if (assetNames == null || assetNames.length == 0) {
            if (hint != null) {
                hint.onProgress(1.0f);
            }

            return null;
        }

        // resRoot is created when it is missing; an existing path must be a readable, writable
        // directory. The single-package overload repeats these checks on every call.
        if (! resRoot.exists()) {
            if (! resRoot.mkdirs()) {
                return "extract fail: create 'resRoot' directory fail: " + resRoot.getAbsolutePath();
            }
        } else {
            if (resRoot.isFile()) {
                return "extract fail: 'resRoot' is a file: " + resRoot.getAbsolutePath();
            }

            if (! resRoot.canWrite()) {
                return "extract fail: 'resRoot' can't be write: " + resRoot.getAbsolutePath();
            }

            if (! resRoot.canRead()) {
                return "extract fail: 'resRoot' can't be read: " + resRoot.getAbsolutePath();
            }
        }

        final int assetCnt = assetNames.length;
        for (int i=0; i<assetCnt; i++) {
            String assetName = assetNames[i];
            if (assetName != null) {
                assetName = assetName.trim();
            }

            // Blank or null names are skipped but still advance progress; for example, a blank
            // first entry out of 4 reports 0.25.
            if (assetName == null || assetName.isEmpty()) {
                if (hint != null) {
                    hint.onProgress((float)(i+1)/assetCnt);
                }
                continue;
            }

            // index is copied into a final local so the anonymous callback can use it. Each
            // package's progress maps into its own slice: with 3 names, progress 0.5 on the second
            // one (index 1) reports (1 + 0.5) / 3 = 0.5.
            final int index = i;
            final String errMsg = extract(assetMng, assetName, resRoot, new ExtractHint() {
                @Override
                public void onProgress(float progress) {
                    if (hint != null) {
                        hint.onProgress((index+progress)/assetCnt);
                    }
                }
            });

            if (errMsg != null) {
                // 有一个失败就直接停止
                return errMsg;
            }
        }

        return null;
    }

    /**
     * 加载单个资源包
     *
     * @param assetMng  Android 系统的 AssetManager
     * @param assetName 资源的名称
     * @param resRoot   资源文件保存的本地根路径
     * @param hint      进度回调
     * @return 错误信息<br />
     * 返回 null 表示成功<br />
     * 返回 非 null 表示加载失败的错误描述
     */
    public static String extract(final AssetManager assetMng, String assetName, File resRoot, final ExtractHint hint) {
        // Extracts one package into resRoot/<base name> and skips the unzip when the .md5sum file
        // there matches the asset's current digest. Every failure, including a BaseException from
        // the helpers, comes back as a string.
        if (assetMng == null) {
            return "extract fail: 'assetMng' is null";
        }

        if (assetName == null) {
            return "extract fail: 'assetName' is null'";
        }

        if (resRoot == null) {
            return "extract fail: 'resRoot' is null";
        }

        if (! resRoot.exists()) {
            if (! resRoot.mkdirs()) {
                return "extract fail: create 'resRoot' directory fail: " + resRoot.getAbsolutePath();
            }
        } else {
            if (resRoot.isFile()) {
                return "extract fail: 'resRoot' is a file: " + resRoot.getAbsolutePath();
            }

            if (! resRoot.canWrite()) {
                return "extract fail: 'resRoot' can't be write: " + resRoot.getAbsolutePath();
            }

            if (! resRoot.canRead()) {
                return "extract fail: 'resRoot' can't be read: " + resRoot.getAbsolutePath();
            }
        }

        // The base name from FUN.fileBaseName names the target directory; an empty result leaves
        // no subdirectory to extract into.
        String base = FUN.fileBaseName(assetName);
        if (base.isEmpty()) {
            return "extract fail: invalid asset: " + assetName;
        }

        File resDir = new File(resRoot, base);
        File md5File = new File(resDir, ".md5sum");

        try {
            // The asset digest is computed first because it decides whether to extract and also
            // becomes the stored marker.
            String assetMd5 = FUN.md5sumOfAsset(assetMng, assetName);
            boolean needExt = _checkNeedExtract(resDir, md5File, assetMd5);
            if (! needExt) {
                if (hint != null) {
                    hint.onProgress(1.0f);
                }
                return null;
            }

            // Unzip progress is passed through unchanged; in the multi-package case the caller's
            // wrapper rescales it.
            FUN.unzipAsset(assetMng, assetName, resDir, new FUN.UnzipHint() {
                @Override
                public void onProgress(float progress) {
                    if (hint != null) {
                        hint.onProgress(progress);
                    }
                }
            });

            // The marker is written only after unzipAsset returns. A package whose unzip was cut
            // short by an exception is therefore not recorded as current and will be extracted
            // again on the next call.
            try {
                FUN.saveStringFile(md5File, assetMd5);
            } catch (IOException e) {
                return "extract fail: " + e.getMessage();
            }

            return null;
        } catch (BaseException e) {
            return "extract fail: " + e.getMessage();
        }
    }

    /**
     * Extraction is needed when resDir is not a directory or when .md5sum is missing. It is also
     * needed when .md5sum is a directory, which is removed first so that the marker can later be
     * written as a file. Otherwise it is needed only if the stored text differs from newMd5 under
     * exact string comparison.
     */
    private static boolean _checkNeedExtract(@NonNull File resDir, @NonNull File md5File, @NonNull String newMd5) throws BaseException {
        if (! resDir.exists() || ! resDir.isDirectory()) {
            return true;
        }

        if (! md5File.exists()) {
            return true;
        }

        if (md5File.isDirectory()) {
            FUN.deleteFileRecursive(md5File);
            return true;
        } else {
            String oldMd5;
            try {
                oldMd5 = FUN.readStringFile(md5File);
            } catch (IOException e) {
                // A read failure propagates as BaseException, which extract turns into an error
                // string.
                throw new BaseException("file read fail: " + md5File.toString(), e);
            }
            return ! oldMd5.equals(newMd5);
        }
    }

    /**
     * 获取 VAD 资源的路径
     *
     * @param resRoot 解压缩后的本地存储的根目录路径
     * @param vadName VAD 资源名称
     * @return 返回 vad 资源的绝对路径<br />
     *         null 表示获取失败
     */
    public static String getVadResPath(File resRoot, String vadName) {
        // Returns the absolute path of the first entry ending in .bin inside resRoot/<trimmed
        // vadName>. It returns null when any argument or directory check fails or when no such
        // file exists. listFiles gives no fixed order, so with several .bin files the one chosen
        // is not defined.
        String ret = null;
        String subDir = null;

        if (resRoot != null && resRoot.isDirectory() && vadName != null) {
            subDir = vadName.trim();
            if (! subDir.isEmpty()) {
                File vadRoot = new File(resRoot, subDir);
                if (vadRoot.exists() && vadRoot.isDirectory()) {
                    for (File file : vadRoot.listFiles()) {
                        if (file.getName().endsWith(".bin")) {
                            ret = file.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 加载本地资源配置文件
     *
     * @param resRoot  解压缩后的本地存储的根目录路径
     * @param resNames 指定需要加载的资源名称数组
     * @return 返回评测引擎所需的配置对象，加载失败则会返回 null
     */
    public static JSONObject loadNativeCfgJson(File resRoot, String[] resNames) {
        // Wraps the builder below: it logs a JSONException or IOException and returns null instead
        // of throwing.
        JSONObject nativeJson = null;

        try {
            nativeJson = _loadNativeCfgJson(resRoot, resNames);
        } catch (JSONException e) {
            AILog.e("lanvatia", "_loadNativeCfgJson(): JSONException " + e.getMessage());
        } catch (IOException e) {
            AILog.e("lanvatia", "_loadNativeCfgJson(): IOException " + e.getMessage());
        }

        return nativeJson;
    }

    /**
     * Builds {"enable":1, <root tag>: {"resDirPath": ..., "reslm": ...}, ...} with one entry per
     * named subdirectory that holds a parsable conf.xml. A null or non-directory resRoot or a null
     * name array is reported as an IOException.
     */
    private static JSONObject _loadNativeCfgJson(File resRoot, String[] resNames) throws JSONException, IOException {
        if (resRoot == null) {
            throw new IOException("'resRoot' is null");
        }

        if (! resRoot.isDirectory()) {
            throw new IOException("'resRoot' not a dir: " + resRoot.toString());
        }

        if (resNames == null) {
            throw new IOException("'resNames' is null");
        }

        JSONObject nativeJson = new JSONObject();

        // enable is set to 1 even when no resource directory produces an entry.
        nativeJson.put("enable", 1);

        for (String subDir : resNames) {
            if (subDir != null) {
                subDir = subDir.trim();
                if (subDir.isEmpty()) {
                    continue;
                }
            } else {
                continue;
            }

            // Entries that are blank, that are not directories, or that lack a regular conf.xml
            // file are skipped without any log.
            File subRes = new File(resRoot, subDir);
            if (! subRes.isDirectory()) {
                continue;
            }

            File binConf = new File(subRes, "conf.xml");
            if (! binConf.exists() || ! binConf.isFile()) {
                continue;
            }

            String resDirPath = null;
            String resLmPath = null;
            String resBinName = null;

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document document = db.parse(binConf);
                // The root element's tag name becomes the key in the result. The text of its
                // direct bin and lm children gives the two paths, untrimmed, and a repeated child
                // replaces the one before it.
                Node root = document.getDocumentElement();
                if (root != null) {
                    resBinName = root.getNodeName();
                    NodeList children = root.getChildNodes();
                    if (children != null) {
                        for (int i=0; i<children.getLength(); i++) {
                            Node value = children.item(i);
                            if (value != null) {
                                if (value.getNodeName().equals("bin")) {
                                    resDirPath = value.getTextContent();
                                } else if (value.getNodeName().equals("lm")) {
                                    resLmPath = value.getTextContent();
                                }
                            }
                        }
                    }
                }
            } catch (ParserConfigurationException e) {
                // Parse errors are only logged; resBinName then stays null and the entry is
                // skipped below.
                AILog.e("lanvatia", "xml parse: " + e.getMessage());
            } catch (SAXException e) {
                AILog.e("lanvatia", "xml parse: " + e.getMessage());
            } catch (IOException e) {
                AILog.e("lanvatia", "xml parse: " + e.getMessage());
            }

            if (resBinName == null) {
                continue;
            }

            JSONObject binJson = new JSONObject();
            if (resDirPath != null) {
                // Paths are made absolute under the package directory: with subRes /r/eng, both
                // "x.bin" and "/x.bin" give /r/eng/x.bin.
                if (resDirPath.startsWith("/")) {
                    binJson.put("resDirPath", subRes.getAbsolutePath() + resDirPath);
                } else {
                    binJson.put("resDirPath", subRes.getAbsolutePath() + File.separator + resDirPath);
                }
            }
            if (resLmPath != null) {
                if (resLmPath.startsWith("/")) {
                    binJson.put("reslm", subRes.getAbsolutePath() + resLmPath);
                } else {
                    binJson.put("reslm", subRes.getAbsolutePath() + File.separator + resLmPath);
                }
            }

            // A later package with the same root tag name replaces the earlier package's entry.
            nativeJson.put(resBinName, binJson);
        }

        return nativeJson;
    }
}
