/*
 * Writes a DOM Document to a file with a plain Transformer, using UTF-8 encoding and the
 * document's own XML version. A null document or a null or empty path returns false without
 * touching the disk. Any exception is printed and also gives false, so true means the transform
 * and the close both completed.
 */
package com.gardavio.eng100.base.utils;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML工具类
 */
public final class XmlUtils {

    /**
     * creates the file if it does not exist
     * save with dom
     *
     * @param doc  domDocument
     * @param path file path contains file name
     * @return is success
     */
    public static boolean saveXmlDocument(Document doc, String path) {
        boolean isSuccessful = false;
        if (doc != null && path != null && !path.isEmpty()) {
            FileOutputStream fos;
            try {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                transformer.setOutputProperty("version", doc.getXmlVersion());

                DOMSource source = new DOMSource(doc);
                File file = new File(path);
                // Only the file itself is created, not missing parent directories; a missing
                // directory ends in the catch with false.
                if (!file.exists()) {
                    System.out.println("XmlUtils,saveXmlWithDom,createNewFile:"
                            + file.createNewFile());
                }

                // Opening the stream truncates an existing file. Closing in finally releases it
                // even when transform throws, and success is recorded only after both steps.
                fos = new FileOutputStream(file);
                try {
                    StreamResult result = new StreamResult(fos);
                    transformer.transform(source, result);
                } finally {
                    fos.close();
                }
                isSuccessful = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccessful;
    }

}
