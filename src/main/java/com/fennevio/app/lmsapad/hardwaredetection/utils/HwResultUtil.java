/*
 * Keeps hardware detection results as XML files under the external storage directory, one file per
 * run, named after the second the file was created. getTodayHwDetectionFile builds that name and,
 * when the file is absent, writes a skeleton root with startTime, finishTime, hwDetectionResult
 * and errorMessage elements. saveResult and saveResultList parse that file into a DOM, add or
 * update testItem entries, fill the run-level fields whose arguments are non-empty and write the
 * whole document back, and saveResult keeps its current file in runFile between calls.
 * isContainItem scans a file for an item name, while the last two methods list and delete result
 * files.
 */
package com.fennevio.app.lmsapad.hardwaredetection.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Xml;

import com.fennevio.app.lmsalibrary.hardwaredetection.bean.HwResultBean;
import com.fennevio.app.lmsalibrary.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class HwResultUtil {
    // 结果文件位于外部存储的 /LMSA/hwd/ 目录下
    public static final String LOG_ROOT_PATH = "/LMSA/hwd/";
    /**
     * A result file name is this prefix, a yyyyMMdd_HHmmss stamp and CONFIG_SUFFIX, built by
     * getResultFileName; getAllHwDetectionFiles does not filter on either and returns every file
     * in the folder.
     */
    public static final String CONFIG_NAME = "hwdResult_";
    public static final String CONFIG_SUFFIX = ".xml";
    /**
     * Root element of every result file; the skeleton places the three run-level elements below,
     * plus an errorMessage, directly under it.
     */
    public static final String LOG_ROOT_ELEMENT = "hwDetection";
    public static final String LOG_PROPERTY_START_DATE = "startTime";
    public static final String LOG_PROPERTY_FINISH_DATE = "finishTime";

    public static final String LOG_PROPERTY_HW_DETECTION_RESULT = "hwDetectionResult";
    public static final String LOG_PROPERTY_ERROR_MESSAGE = "errorMessage";


    /**
     * Each result is a testItem with itemName, itemResult and errorMessage children, in that order
     * when created here.
     */
    public static final String LOG_ELEMENT_TEST_ITEM = "testItem";
    public static final String LOG_PROPERTY_ITEM_NAME = "itemName";
    public static final String LOG_PROPERTY_ITEM_RESULT = "itemResult";

    // The file of the run that saveResult is writing, kept until a call brings a new start date.
    private static File runFile;

    /**
     * Updates or adds one item, then sets each run-level field whose argument is non-empty; null
     * or empty arguments keep the existing text. Any failure is thrown to the caller. Both save
     * methods lock the class, so their read-modify-write of a file cannot interleave.
     */
    public static synchronized void saveResult(HwResultBean hwResultBean, String startDate, String finishDate, String hwDetectionResult) throws Exception {
        try {
            // The file name carries the second a run starts. A call with a start date begins a
            // new file; later calls of the run, in any second, update that one.
            if (runFile == null || !runFile.exists() || !TextUtils.isEmpty(startDate)) {
                // A file that was never set or has been deleted also forces a new one named after
                // the current second; two calls in the same second share one name, so
                // getTodayHwDetectionFile then returns the existing file instead of writing a new
                // skeleton.
                runFile = getTodayHwDetectionFile();
            }
            File file = runFile;
            if (!file.exists()) {
                try{
                    file.mkdirs();
                } catch (Exception e) {
                }

            }
            DocumentBuilder dbuilder = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            dbuilder = factory.newDocumentBuilder();
            // Parses the whole file into memory; content that is not well-formed XML makes parsing
            // throw, and the exception reaches the caller.
            Document document = dbuilder.parse(file);
            Element root = document.getDocumentElement();
            // A null bean skips item handling, so a call such as saveResult(null, "", finishTime,
            // result) updates only the run-level fields.
            if (hwResultBean != null) {
                // The outer loop does not stop at the first match, so the last testItem that
                // matches wins. Only the itemName child is matched.
                if (isContainItem(file, hwResultBean.getItemName())) {
                    // isContainItem reads the file on disk, which matches the document just parsed
                    // from it, so the search below normally finds the item; if it does not, only a
                    // log line is written and the item is left unchanged.
                    Element node = null;
                    // getElementsByTagName searches every descendant in document order, so
                    // testItem elements at any depth are scanned.
                    NodeList nodeList = root.getElementsByTagName(LOG_ELEMENT_TEST_ITEM);
                    for (int n = 0; n < nodeList.getLength(); n++) {
                        for (int childIndex = 0; childIndex < nodeList.item(n).getChildNodes().getLength(); childIndex++) {
                            if (nodeList.item(n).getChildNodes().item(childIndex).getNodeName().equals(LOG_PROPERTY_ITEM_NAME)
                                    && nodeList.item(n).getChildNodes().item(childIndex).getTextContent()
                                    .equals(hwResultBean.getItemName())) {
                                node = (Element) nodeList.item(n);
                                break;
                            }
                        }
                    }
                    if (node != null) {
                        LogUtil.e("lmsa", "hw resultutil node not null:" + node.toString());
                        // Each child with one of the three names is overwritten with the bean's
                        // value, and children with other names are left as they are.
                        for (int n = 0; n < node.getChildNodes().getLength(); n++) {
                            LogUtil.e("lmsa", "node.getChildNodes() n:" + n + "content:" + node.getNodeName());
                            if (node.getChildNodes().item(n).getNodeName().equals(LOG_PROPERTY_ITEM_NAME)) {
                                node.getChildNodes().item(n).setTextContent(hwResultBean.getItemName());
                            }

                            if (node.getChildNodes().item(n).getNodeName().equals(LOG_PROPERTY_ITEM_RESULT)) {
                                node.getChildNodes().item(n).setTextContent(hwResultBean.getItemResult());
                            }

                            if (node.getChildNodes().item(n).getNodeName().equals(LOG_PROPERTY_ERROR_MESSAGE)) {
                                node.getChildNodes().item(n).setTextContent(hwResultBean.getErrorMessage());
                            }
                        }
                    } else {
                        LogUtil.e("lmsa", "hw resultutil node null:");
                    }
                } else {
                    // <testItem>
                    Element testItem = document.createElement(LOG_ELEMENT_TEST_ITEM);

                    // <itemName>xxx</itemName>
                    Element itemName = document.createElement(LOG_PROPERTY_ITEM_NAME);
                    itemName.setTextContent(hwResultBean.getItemName());

                    // <itemResult>xxx</itemResult>

                    Element itemResult = document.createElement(LOG_PROPERTY_ITEM_RESULT);
                    itemResult.setTextContent(hwResultBean.getItemResult());

                    // <errorMessage>xxx</errorMessage>
                    Element errorMessage = document.createElement(LOG_PROPERTY_ERROR_MESSAGE);
                    errorMessage.setTextContent(hwResultBean.getErrorMessage());

                    // Children are appended as name, result, error message, and the new item goes
                    // after every existing child of the root, including the run-level elements.
                    testItem.appendChild(itemName);
                    testItem.appendChild(itemResult);
                    testItem.appendChild(errorMessage);
                    root.appendChild(testItem);
                }
            }

            // item(0) takes the first element of that name in document order, and a skeleton file
            // has each of these three once, directly under the root; if the element is absent,
            // item(0) is null and the call throws.
            if (!TextUtils.isEmpty(startDate)) {
                Element startDateElement = (Element) root.getElementsByTagName
                        (LOG_PROPERTY_START_DATE).item(0);
                startDateElement.setTextContent(startDate);
            }

            if (!TextUtils.isEmpty(finishDate)) {
                Element finishDateElement = (Element) root.getElementsByTagName
                        (LOG_PROPERTY_FINISH_DATE).item(0);
                finishDateElement.setTextContent(finishDate);
            }

            if (!TextUtils.isEmpty(hwDetectionResult)) {
                Element hwDetectionResultElement = (Element) root.getElementsByTagName
                        (LOG_PROPERTY_HW_DETECTION_RESULT).item(0);
                hwDetectionResultElement.setTextContent(hwDetectionResult);
            }


            // An identity transform serialises the DOM; opening the stream truncates the file, so
            // the document replaces the old content completely, and try-with-resources closes the
            // stream even when transform fails.
            final Transformer tf = TransformerFactory.newInstance().newTransformer();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                tf.transform(new DOMSource(document), new StreamResult(fos));
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Appends every bean as a new testItem without checking for names already present, so
     * duplicates are kept. It ignores runFile and always works on the file for the current second,
     * which is a fresh skeleton unless another call created that file in the same second. A null
     * or empty list writes only the run-level fields.
     */
    public static synchronized void saveResultList(List<HwResultBean> hwResultBeans, String startDate, String finishDate, String hwDetectionResult) throws Exception {
        try {
            File file = getTodayHwDetectionFile();
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                }

            }
            DocumentBuilder dbuilder = null;
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            dbuilder = factory.newDocumentBuilder();
            Document document = dbuilder.parse(file);
            Element root = document.getDocumentElement();
            if (hwResultBeans != null && hwResultBeans.size() > 0) {
                for(HwResultBean hwResultBean : hwResultBeans) {
                    // <testItem>
                    Element testItem = document.createElement(LOG_ELEMENT_TEST_ITEM);

                    // <itemName>xxx</itemName>
                    Element itemName = document.createElement(LOG_PROPERTY_ITEM_NAME);
                    itemName.setTextContent(hwResultBean.getItemName());

                    // <itemResult>xxx</itemResult>

                    Element itemResult = document.createElement(LOG_PROPERTY_ITEM_RESULT);
                    itemResult.setTextContent(hwResultBean.getItemResult());

                    // <errorMessage>xxx</errorMessage>
                    Element errorMessage = document.createElement(LOG_PROPERTY_ERROR_MESSAGE);
                    errorMessage.setTextContent(hwResultBean.getErrorMessage());

                    testItem.appendChild(itemName);
                    testItem.appendChild(itemResult);
                    testItem.appendChild(errorMessage);
                    root.appendChild(testItem);
                }
            }

            // Same first-match rule and empty-argument skip as in saveResult.
            if (!TextUtils.isEmpty(startDate)) {
                Element startDateElement = (Element) root.getElementsByTagName
                        (LOG_PROPERTY_START_DATE).item(0);
                startDateElement.setTextContent(startDate);
            }

            if (!TextUtils.isEmpty(finishDate)) {
                Element finishDateElement = (Element) root.getElementsByTagName
                        (LOG_PROPERTY_FINISH_DATE).item(0);
                finishDateElement.setTextContent(finishDate);
            }

            if (!TextUtils.isEmpty(hwDetectionResult)) {
                Element hwDetectionResultElement = (Element) root.getElementsByTagName
                        (LOG_PROPERTY_HW_DETECTION_RESULT).item(0);
                hwDetectionResultElement.setTextContent(hwDetectionResult);
            }


            final Transformer tf = TransformerFactory.newInstance().newTransformer();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                tf.transform(new DOMSource(document), new StreamResult(fos));
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    // hwdResult_yyyyMMdd_HHmmss.xml
    public static String getResultFileName() {
        StringBuilder sb = new StringBuilder();
        // android.text.format.Time reads the current local time, and its month field is 0-based,
        // hence the +1 below.
        Time t = new Time();
        t.setToNow();
        int years = t.year;
        int month = t.month + 1;
        int date = t.monthDay;
        int hour = t.hour; // 24小时制
        int minute = t.minute;
        int second = t.second;

        // Each field below 10 gets a leading zero so every part of the stamp has two digits: month
        // index 2 becomes 3 and then "03", hour 9 becomes "09"; the year is appended unchanged.
        String monthStr = month < 10 ? "0" + month : (month + "");
        String dateStr = (date < 10 ? "0" + date : date + "");
        String hourStr = hour < 10 ? "0" + hour : (hour + "");
        String minuteStr = minute < 10 ? "0" + minute : (minute + "");
        String secondStr = second < 10 ? "0" + second : (second + "");
        LogUtil.e("lmsa", "date:" + date + "month:" + month);
        return sb.append(CONFIG_NAME).append(years).append(monthStr).append(dateStr)
                .append("_").append(hourStr).append(minuteStr).append(secondStr)
                .append(CONFIG_SUFFIX).toString();
    }

    // 不存在时创建带空白根节点的结果文件
    public static File getTodayHwDetectionFile() {
        try {
            // The folder is created first; if mkdirs fails, the FileOutputStream below throws, and
            // the method returns null.
            File file = new File(Environment.getExternalStorageDirectory(), LOG_ROOT_PATH);
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                }
            }
            // Because the name is stamped to the second, calls in different seconds give different
            // files, while calls within one second get the same file and find it already existing.
            file = new File(Environment.getExternalStorageDirectory(), LOG_ROOT_PATH + getResultFileName());
            // Only a missing file gets the skeleton; an existing file is returned untouched.
            if (!file.exists()) {
                FileOutputStream fos = new FileOutputStream(file);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(fos, "utf-8");

                serializer.startTag(null, LOG_ROOT_ELEMENT);

                serializer.startTag(null, LOG_PROPERTY_START_DATE);
                // Each run-level field starts as a single-space text until a save method
                // overwrites it.
                serializer.text(" ");
                serializer.endTag(null, LOG_PROPERTY_START_DATE);

                serializer.startTag(null, LOG_PROPERTY_FINISH_DATE);
                serializer.text(" ");
                serializer.endTag(null, LOG_PROPERTY_FINISH_DATE);

                serializer.startTag(null, LOG_PROPERTY_HW_DETECTION_RESULT);
                serializer.text(" ");
                serializer.endTag(null, LOG_PROPERTY_HW_DETECTION_RESULT);

                // Neither save method writes this root-level errorMessage; they only set or create
                // errorMessage elements inside testItem entries.
                serializer.startTag(null, LOG_PROPERTY_ERROR_MESSAGE);
                serializer.text(" ");
                serializer.endTag(null, LOG_PROPERTY_ERROR_MESSAGE);

                serializer.endTag(null, LOG_ROOT_ELEMENT);
                // endDocument flushes the serializer's output before the stream is closed.
                serializer.endDocument();
                fos.close();
            }
            return file;
        } catch (Exception e) {
            // Any failure leads to null, which callers must handle.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Streams the file with a pull parser and returns true as soon as an itemName element's text
     * equals itemName exactly. Blank itemName texts are skipped, so an empty name is never found;
     * an unreadable or malformed file yields false.
     */
    public static boolean isContainItem(File config, String itemName) {
        boolean found = false;
        try (FileInputStream fi = new FileInputStream(config)) {

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fi, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (LOG_PROPERTY_ITEM_NAME.equals(parser.getName())) {
                            // nextText returns the element's text and moves to its end tag; it
                            // throws if the element has child elements, which ends the scan
                            // through the catch.
                            String text = parser.nextText();
                            if (!TextUtils.isEmpty(text)) {
                                if (text.equals(itemName)) {
                                    found = true;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                if (found) {
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    /**
     * Returns null when the folder is missing or listing it fails, and otherwise a list, possibly
     * empty, of the regular files directly inside it; subfolders are skipped and the order is
     * whatever listFiles gives.
     */
    public static List<File> getAllHwDetectionFiles() {
        try {
            List<File> result = new ArrayList<>();
            File hwDetectionPath = new File(Environment.getExternalStorageDirectory(), LOG_ROOT_PATH);
            if (!hwDetectionPath.exists()) {
                return null;
            }
            for (File file : hwDetectionPath.listFiles()) {
                if (file.isFile()) {
                    result.add(file);
                }
            }
            return result;
        } catch (Exception e) {
            LogUtil.d("lmsa", "get all hw detection file throw exception:" + e.toString());
            return null;
        }


    }

    /**
     * Deletes each path separately: a false result from delete is ignored and exceptions are
     * logged, so one failure does not stop the rest. A null list throws NullPointerException,
     * while a null entry makes new File throw one that is caught and logged.
     */
    public static void tryDeleteHwDetectionFiles(List<String> filesPath) {
        for (String filePath : filesPath) {
            try {
                new File(filePath).delete();
            } catch (Exception e) {
                LogUtil.d("lmsa", String.format("try to delete hw detection file[%s] throw exception:%s", filePath, e.toString()));
            }
        }
    }


}
