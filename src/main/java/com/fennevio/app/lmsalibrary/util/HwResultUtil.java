/*
 * Keeps the results of hardware detection runs as XML files in an LMSA/hwd folder on external
 * storage, each file named from the second it was created. getTodayHwDetectionFile creates the
 * folder and a skeleton file with placeholder summary elements. saveResult and saveResultList
 * parse that file into a DOM, add or update testItem entries, fill the summary elements and then
 * write the whole document back. Both save methods lock on the class, and saveResult keeps its
 * current file in a static field between calls, so item-by-item saves of one run land in one file.
 * getTestResult reduces item results to one summary code, and the last two methods list or delete
 * the stored files.
 */
package com.fennevio.app.lmsalibrary.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Xml;

import com.fennevio.app.lmsalibrary.hardwaredetection.bean.CpuInfoBean;
import com.fennevio.app.lmsalibrary.hardwaredetection.bean.HwResultBean;
import com.fennevio.app.lmsalibrary.hardwaredetection.bean.StorageInfoBean;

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

public class HwResultUtil   {

    // The file of the run that saveResult is writing, kept until a call brings a new start time.
    private static File runFile;

    /**
     * Merges one item result into the current result file, then fills in whichever of the three
     * summary fields are non-empty. It locks on the class, which saveResultList shares, so two
     * saves in this process never interleave their read, parse and write steps. Any failure is
     * thrown to the caller.
     */
    public static synchronized void saveResult( HwResultBean resultBean , String startTime ,String finishTime , String hwDetectionResult ) throws Exception {
        File file  = null;
        try {
             // The file name is built from the second a run starts. A call with a start time
             // begins a new file; later calls of the run, in any second, update that one.
             if (runFile == null || !runFile.exists() || !TextUtils.isEmpty(startTime)) {
                 // getTodayHwDetectionFile returns null if creating the folder or the skeleton
                 // fails; file is then null and the exists() call below throws
                 // NullPointerException to the caller.
                 runFile = getTodayHwDetectionFile();
             }
             file = runFile;
            if ( !file.exists() ) {
                try {
                    file.mkdirs();
                } catch (Exception e) {

                }
            }
            // The file is parsed whole into a DOM; the skeleton from getTodayHwDetectionFile
            // provides the hwDetection root and the summary elements looked up further down.
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = db.parse(file);
            Element rootElement = document.getDocumentElement();
            Element nodeItem = null ;

            // A null bean skips item handling, so a call such as saveResult(null, null,
            // finishTime, result) at the end of a run updates only the summary fields.
            if( resultBean != null ){
                // 如果这个检测项已经存在，则进行更新。否则进行新增。
                if (isContainItem(file, resultBean.getItemName())) {
                    // 如果这个检测项已经存在，则进行更新。

                    NodeList  nodeList = rootElement.getElementsByTagName("testItem");
                    // The break leaves only the inner loop, so the scan goes on. If several
                    // testItem nodes hold the name, the last one is updated. Only the itemName
                    // child is matched.
                    for ( int i = 0; i < nodeList.getLength(); i++) {
                        // Text children report the node name #text and so never match itemName;
                        // only element children can be compared.
                        for ( int n=0 ; n < nodeList.item( i ).getChildNodes().getLength() ; n++  ){
                            if( nodeList.item(i).getChildNodes().item(n).getNodeName().equals("itemName")
                                    && nodeList.item(i).getChildNodes().item(n).getTextContent().equals(resultBean.getItemName())){
                                nodeItem = (Element) nodeList.item(i) ;
                                break ;
                            }
                        }
                    }

                    // isContainItem read the file on its own with a pull parser, so this guards
                    // the case where its answer and this DOM scan disagree; the item is then left
                    // as it is and nothing is added.
                    if( nodeItem != null ) {

                        LogUtil.d("lmsa", "hw resultutil node not null:" + nodeItem.toString());
                        // Only children already present are overwritten; a testItem that lacks,
                        // say, errorMessage does not get one added here.
                        for (int n = 0; n < nodeItem.getChildNodes().getLength(); n++) {
                            LogUtil.d("lmsa", "node.getChildNodes() n:" + n + "content:" + nodeItem.getNodeName());
                            if (nodeItem.getChildNodes().item(n).getNodeName().equals("itemName")) {
                                nodeItem.getChildNodes().item(n).setTextContent(resultBean.getItemName());
                            }
                            if (nodeItem.getChildNodes().item(n).getNodeName().equals("itemResult")) {
                                nodeItem.getChildNodes().item(n).setTextContent(resultBean.getItemResult());
                            }

                            if (nodeItem.getChildNodes().item(n).getNodeName().equals("errorMessage")) {
                                nodeItem.getChildNodes().item(n).setTextContent(resultBean.getErrorMessage());
                            }
                        }
                    }else{
                        LogUtil.i("lmsa" , "hw resultutil node null:");
                    }

                }else{
                    // A new testItem has its children in the fixed order itemName, itemResult,
                    // errorMessage, the same layout saveResultList writes.
                    Element hwmItem = document.createElement("testItem");
                    Element hwmItemName = document.createElement("itemName");
                    hwmItemName.setTextContent(resultBean.getItemName());

                    Element hwmItemResult = document.createElement("itemResult");
                    hwmItemResult.setTextContent(resultBean.getItemResult());

                    Element hwmErrorMessage = document.createElement("errorMessage");
                    hwmErrorMessage.setTextContent(resultBean.getErrorMessage());

                    hwmItem.appendChild(hwmItemName);
                    hwmItem.appendChild(hwmItemResult);
                    hwmItem.appendChild(hwmErrorMessage);

                    // Appended at the end of the root, so new items follow the skeleton's summary
                    // elements in document order.
                    rootElement.appendChild(hwmItem);
                }
            }

            if (!TextUtils.isEmpty(startTime)) {
                // item(0) takes the first startTime in document order; if the file has none it is
                // null and setTextContent throws NullPointerException, which reaches the caller.
                Element hwmStartTime = (Element)rootElement.getElementsByTagName("startTime").item(0);
                hwmStartTime.setTextContent(startTime);
            }

            if (!TextUtils.isEmpty(finishTime)) {
                Element hwmFinishTime = (Element)rootElement.getElementsByTagName("finishTime").item(0);
                hwmFinishTime.setTextContent(finishTime);
            }

            if (!TextUtils.isEmpty(hwDetectionResult)) {
                // getElementsByTagName searches the whole tree, but no testItem child carries this
                // name, so the root's hwDetectionResult is the one found.
                Element hwmResult = (Element)rootElement.getElementsByTagName("hwDetectionResult").item(0);
                hwmResult.setTextContent(hwDetectionResult);
            }

            // A transformer with default settings serialises the DOM, and the FileOutputStream
            // truncates the file first, so the output replaces the old content rather than adding
            // to it.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                transformer.transform(new DOMSource(document) , new StreamResult(fos));
            }

        } catch (Exception e) {
            throw e;
        }


    }


    /**
     * Ranks item results as "1" above "2" above everything else: the first pass gives "1" if any
     * item has it, the second looks for "2" only when none did, and otherwise "0" stays. Results
     * 0, 2, 1 give 1; results 0, 2 give 2; an empty list gives 0. Codes other than 1 and 2 count
     * as 0. A null list or a null item result throws NullPointerException.
     */
    public static String getTestResult( List<HwResultBean> mHwdResultList ){

            String testResult = "0";
            for (HwResultBean testItem : mHwdResultList) {
                if (testItem.getItemResult().equals("1")) {
                    testResult = "1";
                    break;
                }
            }

            if (!testResult.equals("1")) {
                for (HwResultBean testItem : mHwdResultList) {
                    if (testItem.getItemResult().equals("2")) {
                        testResult = "2";
                        break;
                    }
                }
            }
        return testResult ;
    }

    /**
     * Writes a whole run at once. Every bean is appended as a new testItem with no duplicate
     * check, cpuInfo and storageInfo blocks are added when requested, and then the summary fields
     * are set. finishTime is always the current time, and the overall result comes from
     * getTestResult. Failures are thrown to the caller.
     */
    public static synchronized void saveResultList(String taskId , List<HwResultBean> resultBeanList
            ,String startTime , Context context ,  boolean checkCPU , boolean checkStorage) throws Exception {
        String finishTime ;
        String hwDetectionResult ;
        File file  = null;
        try {
            finishTime = TimeUtil.getCurrentTimeIso9601();
            // Runs before the null check on the list further down, so a null list already throws
            // NullPointerException here.
            hwDetectionResult = getTestResult(resultBeanList);
             // Unlike saveResult this neither reads nor sets runFile. It asks for the file named
             // from the current second, which reuses a file created earlier in that same second,
             // for example by a saveResult call a moment before, and otherwise starts a new
             // skeleton.
             file = getTodayHwDetectionFile();
            if ( !file.exists() ) {
                file.mkdirs();
            }
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = db.parse(file);
            Element rootElement = document.getDocumentElement();
            Element item = null ;

            if( resultBeanList != null && resultBeanList.size() > 0  ){

                for( HwResultBean resultBean : resultBeanList ){

                    item = document.createElement("testItem");

                    Element hwmItemName = document.createElement("itemName");
                    hwmItemName.setTextContent(resultBean.getItemName());

                    Element hwmItemResult = document.createElement("itemResult");
                    hwmItemResult.setTextContent(resultBean.getItemResult());

                    Element hwmErrorMessage = document.createElement("errorMessage");
                    hwmErrorMessage.setTextContent(resultBean.getErrorMessage());

                    item.appendChild(hwmItemName);
                    item.appendChild(hwmItemResult);
                    item.appendChild(hwmErrorMessage);

                    rootElement.appendChild(item);

                }

            }

            // The CPU values are stored in a CpuInfoBean and read back from it to fill a cpuInfo
            // element with five children in fixed order.
            if( checkCPU ){
                CpuInfoBean cpuInfo = new CpuInfoBean();
                // Joins the core count and the maximum frequency; 8 cores give "8 core " followed
                // by whatever getMaxCpuFreq returns.
                cpuInfo.setProcessor(SystemPropertyUtil.Cpu.getNumCores() + " core " + SystemPropertyUtil.Cpu.getMaxCpuFreq());
                cpuInfo.setHardware(SystemPropertyUtil.Cpu.getCpuInfo("Hardware"));
                cpuInfo.setMaximumFrequency(SystemPropertyUtil.Cpu.getMaxCpuFreq());
                cpuInfo.setMinimumFrequency(SystemPropertyUtil.Cpu.getMinCpuFreq());
                cpuInfo.setCurrentFrequency(SystemPropertyUtil.Cpu.getCurCpuFreq());

                Element cpuInfoElement = document.createElement("cpuInfo");
                Element processorElement = document.createElement("processor");
                processorElement.setTextContent(cpuInfo.getProcessor());

                cpuInfoElement.appendChild(processorElement);

                Element hardwareElement = document.createElement("hardware");
                hardwareElement.setTextContent(cpuInfo.getHardware());

                cpuInfoElement.appendChild(hardwareElement);

                Element maximumFrequencyElement = document.createElement("maximumFrequency");
                maximumFrequencyElement.setTextContent(cpuInfo.getMaximumFrequency());

                cpuInfoElement.appendChild(maximumFrequencyElement);

                Element minimumFrequencyElement = document.createElement("minimumFrequency");
                minimumFrequencyElement.setTextContent(cpuInfo.getMinimumFrequency());

                cpuInfoElement.appendChild(minimumFrequencyElement);

                Element currentFrequencyElement = document.createElement("currentFrequency");
                currentFrequencyElement.setTextContent(cpuInfo.getCurrentFrequency());

                cpuInfoElement.appendChild(currentFrequencyElement);

                rootElement.appendChild(cpuInfoElement);
            }

            // storageInfo holds only ramTotal; this is the one place the context argument is used.
            if( checkStorage ){
                StorageInfoBean storageInfoBean = new StorageInfoBean();
                storageInfoBean.setRamTotal( SystemPropertyUtil.Storage.getTotalMemory(context));

                Element storageInfoElement = document.createElement("storageInfo");

                Element ramTotalElement = document.createElement( "ramTotal" );
                ramTotalElement.setTextContent(storageInfoBean.getRamTotal());

                storageInfoElement.appendChild(ramTotalElement);

                rootElement.appendChild(storageInfoElement);
            }

            if (!TextUtils.isEmpty(startTime)) {
                Element hwmStartTime = (Element)rootElement.getElementsByTagName("startTime").item(0);
                hwmStartTime.setTextContent(startTime);
            }
            // taskId appears only in the skeleton, and this is the only method here that sets it;
            // saveResult leaves it as written.
            if (!TextUtils.isEmpty(taskId)) {
                Element htaskId = (Element)rootElement.getElementsByTagName("taskId").item(0);
                htaskId.setTextContent(taskId);
            }

            if (!TextUtils.isEmpty(finishTime)) {
                Element hwmFinishTime = (Element)rootElement.getElementsByTagName("finishTime").item(0);
                hwmFinishTime.setTextContent(finishTime);
            }

            // getTestResult returns 0, 1 or 2, so this check always passes.
            if (!TextUtils.isEmpty(hwDetectionResult)) {
                Element hwmResult = (Element)rootElement.getElementsByTagName("hwDetectionResult").item(0);
                hwmResult.setTextContent(hwDetectionResult);
            }
            // Written back the same way as in saveResult, replacing the file's earlier content.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                transformer.transform(new DOMSource(document) , new StreamResult(fos));
            }

        } catch (Exception e) {
            throw e;
        }


    }


    /**
     * Builds the file name from the current local time read through android.text.format.Time. Its
     * month field counts from 0, so one is added. Month, day, hour, minute and second are padded
     * to two digits, while the year is written as is. For example, month index 2, day 5 and time
     * 9:07:02 put 0305 after the year and _090702 before .xml. Two calls in the same second give
     * the same name.
     */
    public  static String getResultFileName(){
        StringBuilder resultFileName = new StringBuilder() ;

        Time time = new Time() ;
        time.setToNow() ;
        int year = time.year ;
        int month = time.month + 1 ;

        int date = time.monthDay ;
        int hour = time.hour ;
        int minute = time.minute ;
        int second = time.second ;

       String mCurrentMonth = month >= 10 ? month + "" : "0" + month ;
       String mCurrentDate = date >= 10 ? date + "" : "0" + date ;
       String mCurrentHour = hour >= 10 ? hour + "" : "0" + hour ;
       String mCurrentMinute = minute >= 10 ? minute + "" : "0" + minute ;
       String mCurrentSecond = second >= 10 ? second + "" : "0" + second ;

        LogUtil.d("lmsa" , "date:"+date +"month:"+month);
        resultFileName.append("hwdResult_").append(year).append(mCurrentMonth).append(mCurrentDate)
                .append("_").append(mCurrentHour).append(mCurrentMinute).append(mCurrentSecond).append(".xml");
        return resultFileName.toString() ;
    }

    /**
     * 获取今天的检测文件，因为一天可能进行多次检测，所以一天可能有多个文件。
     * 这里命名为 ：hwdResult_yyyymmdd_hhmmss.xml
     */
    public static File getTodayHwDetectionFile() {
        File file = null ;
       try{
           // The folder is created first so the FileOutputStream below can create the file inside
           // it; mkdirs also creates a missing LMSA parent.
           file = new File(Environment.getExternalStorageDirectory(), "/LMSA/hwd/");
           if( !file.exists() ){
               file.mkdirs();
           }

           // The name changes each second, so a call in a new second yields a new file, while
           // calls within one second return the same one.
           file = new File(Environment.getExternalStorageDirectory(), "/LMSA/hwd/" + getResultFileName());

        // An existing file is returned untouched, so the skeleton is written only once per name.
        if (!file.exists()) {

                FileOutputStream fos = new FileOutputStream(file);

                XmlSerializer serializer = Xml.newSerializer();
                // Output is UTF-8, the same encoding isContainItem reads with.
                serializer.setOutput(fos, "utf-8");

                serializer.startTag(null, "hwDetection");    //null代表忽略xml命名空间，防止出现奇怪的namespace前缀

               // Each summary element gets a single space as text; the save methods overwrite it
               // only when given a non-empty value, so a field that is never set keeps the space.
               serializer.startTag(null, "taskId");
               serializer.text(" ");
               serializer.endTag(null, "taskId");


               serializer.startTag(null, "startTime");
               serializer.text(" ");
               serializer.endTag(null, "startTime");

               serializer.startTag(null, "finishTime");
               serializer.text(" ");
               serializer.endTag(null, "finishTime");

               serializer.startTag(null, "hwDetectionResult");
               serializer.text(" ");
               serializer.endTag(null, "hwDetectionResult");

               // This root errorMessage is separate from the errorMessage child that each testItem
               // carries.
               serializer.startTag(null, "errorMessage");
               serializer.text(" ");
               serializer.endTag(null, "errorMessage");

               serializer.endTag(null, "hwDetection");

            // endDocument closes any open tags and flushes the serializer, so it must come before
            // the stream is closed.
            serializer.endDocument();

            fos.close();
        }
        return file ;

       }catch ( Exception ex ){
           // On any failure the trace is printed and callers receive null instead of a File.
           ex.printStackTrace();
           return null ;
       }
    }

    /**
     * 如果指定文件中已经包含要更新的hwd检测项，则返回true，否则返回false。
     */
    public static boolean isContainItem(File todayHwDetectionFile, String hwdItemName) {
        boolean isinclude = false;
        // try-with-resources closes the stream on every path, including the early break; a null
        // file makes the constructor throw, which the catch turns into false.
        try (FileInputStream fis = new FileInputStream(todayHwDetectionFile)) {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(fis, "utf-8");  //为Pull解释器设置要解析的XML数据
            int eventType = pullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // nextText returns the element's text and moves the parser to its end tag.
                        // Matching is exact and case-sensitive, and an empty or null name never
                        // matches because empty content is skipped.
                        if ("itemName".equals(pullParser.getName())) {
                            String content = pullParser.nextText();
                            if (!TextUtils.isEmpty(content)) {
                                if (content.equals(hwdItemName)) {
                                    isinclude = true;
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }

                // Stops at the first match instead of reading the rest of the file.
                if (isinclude) {
                    break;
                }

                eventType = pullParser.next();//获取下一个事件类型
            }

        } catch (Exception e) {
            // A match breaks the loop at once, so an exception can only arise while isinclude is
            // still false; a missing or malformed file therefore always yields false.
            e.printStackTrace();
        }
        return isinclude;
    }

    /**
     * Returns every regular file in the LMSA/hwd folder, whatever its name, and skips subfolders.
     * It returns null rather than an empty list when the folder is missing or listing fails, for
     * example when the path is a file and listFiles gives null; an existing empty folder gives an
     * empty list.
     */
    public static List<File> getAllHwDetectionFiles(){
        List<File> files = new ArrayList<>();

        try{
            File file = new File(Environment.getExternalStorageDirectory(), "/LMSA/hwd/");
            File folder = new File(file.getAbsolutePath());

            if( !folder.exists() ){
                return null ;
            }

            File[] listFiles = folder.listFiles();
            for ( File childFile : listFiles ){
                if(childFile.isFile()){
                    files.add(childFile);
                }
            }

        }catch(Exception ex){
            LogUtil.d("lmsa", "get all hw detection file throw exception:"+ex.toString());
            files = null ;
        }
        return files ;
    }

    /**
     * Deletes each path in order and returns true unless an exception is thrown. The boolean from
     * delete is not checked, so a file that is missing or could not be removed still counts as
     * done. A null entry makes new File throw NullPointerException, which returns false and leaves
     * later paths untouched. An empty list returns true, and a null list throws because the loop
     * sits outside the try.
     */
    public static boolean tryDeleteHwDetectionFiles( List<String> filePaths ){
        boolean result = true ;
        for ( String filePath : filePaths ){
            try{
                new File( filePath ).delete() ;
            }catch( Exception ex ){
                LogUtil.d( "lmsa" , String.format("try to delete hw detection file[%s] throw exception:%s" , filePath , ex.toString() ));
                result = false ;
                break;
            }
        }
        return result ;
    }


}
