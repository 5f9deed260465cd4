/*
 * Holds the Intent extra keys and on-disk names shared across the app, plus the name and paths of
 * one PDF, fixed at construction with no setters. The path builders join the external storage
 * root, the app data folder and either the raw PDF file name or its MD5-encoded form, using
 * Utils.getfileSeparator() between parts. Each builder trims the joined string before returning
 * it.
 */
package com.prisaRex;

import android.os.Environment;

/**
 * 
 * 어플에서 사용하는 프로퍼티를 모아놓은 클래스
 * 각 엑티비티 간 데이터를 전송하기 위한 키, 어플의 데이터가 저장된 위치 
 */
public class AppProperties {
    
    /**
     * File name of a PDF's cover image; BookcasePDFActivity looks for it inside that PDF's
     * MD5-named data folder.
     */
    public static final String THUMBNAIL = "thumbnail.jpg";
    
    /**
     * Folder under the external storage root that getDataPath appends.
     */
    public static final String APP_DATA_PATH    = "All_That_Viewer_Datas";
    public static final String PDF_UTILS        = "pdfutils_static";
    
    /**
     * Keys under which the list activities put the PDF name and full path into the Intent that
     * starts HtmlViewerActivity.
     */
    public static final String PDF_FILE_NAME = "PDFFILENAME";
    public static final String PDF_FILE_PATH = "PDFFILEPATH";
    
    private String mPDFFileName;
    private String mPDFFilePath;
    private String mPDFUtilPath;
    
    public AppProperties(String PDFFileName,String PDFFilePath,String PDFUtilsPath)
    {
        mPDFFileName = PDFFileName;
        mPDFFilePath = PDFFilePath;
        mPDFUtilPath = PDFUtilsPath;
    }
    
    /**
     * With name "a.pdf" this gives the storage root, then the separator and All_That_Viewer_Datas,
     * then the separator and "a.pdf". trim() only strips leading and trailing whitespace, so a
     * name ending in spaces loses them.
     */
    public String getCurrentPDFdataPath(){
        StringBuffer currentPDFXMLdataFullPath = new StringBuffer();
        currentPDFXMLdataFullPath.append(getDataPath());           
        currentPDFXMLdataFullPath.append(Utils.getfileSeparator()); //경로 구분자
        currentPDFXMLdataFullPath.append(mPDFFileName);
        return currentPDFXMLdataFullPath.toString().trim();
    }
    
    /**
     * Same layout as getCurrentPDFdataPath, but the last segment is Utils.MD5encode of the name,
     * so the folder name does not depend on the characters in the file name.
     */
    public String getMD5encodedCurrentPDFdataPath(){
        StringBuffer currentPDFXMLdataFullPath = new StringBuffer();
        currentPDFXMLdataFullPath.append(getDataPath());           
        currentPDFXMLdataFullPath.append(Utils.getfileSeparator()); //경로 구분자
        currentPDFXMLdataFullPath.append(Utils.MD5encode(mPDFFileName));
        return currentPDFXMLdataFullPath.toString().trim();
    }
    
    /**
     * Reads no fields: the base folder comes from DataPath rather than getDataPath(), so it works
     * for any PDF name.
     */
    public String genMD5encodedPDFdataPath(String DataPath, String PDFFileName){
        StringBuffer currentPDFXMLdataFullPath = new StringBuffer();
        currentPDFXMLdataFullPath.append(DataPath);           
        currentPDFXMLdataFullPath.append(Utils.getfileSeparator()); //경로 구분자
        currentPDFXMLdataFullPath.append(Utils.MD5encode(PDFFileName));
        return currentPDFXMLdataFullPath.toString().trim();
    }
    
    /**
     * Evaluated on every call, so it follows whatever external storage directory the platform
     * reports at that moment.
     */
    public String getDataPath(){
        return Environment.getExternalStorageDirectory().toString()+Utils.getfileSeparator()+APP_DATA_PATH;
    }

    public String getPDFFileName() {
        return mPDFFileName;
    }

    public String getPDFFilePath() {
        return mPDFFilePath;
    }
    
    public String getPDFUtilPath() {
        return mPDFUtilPath;
    }
}
