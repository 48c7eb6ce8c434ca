// Stand-in for the com.fo.export HTTP request task of the maker's framework, which no registry serves:
// what HttpDataProvider sends (httpMethod 0 GET, 1 form POST, 2 multipart POST) and the body it gets back.
package com.fo.export.dataprovider.httpdataprovider;

import com.fo.export.dataprovider.DataTask;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpDataTask extends DataTask {

	/** A file part of a multipart request: fileName is the form field, filePath the local file. */
	public static class UploadFile {
		public String fileName;
		public String filePath;
	}

	public String requestUrl;
	public HashMap<String, String> params;
	public int httpMethod;
	public String userAgent;
	public byte[] data;
	public Object builder;
	public String builderSelector;
	public Object parser;
	public String parserSelector;
	final ArrayList<UploadFile> uploadFiles = new ArrayList<UploadFile>();

	public void addUploadFile(UploadFile file) {
		uploadFiles.add(file);
	}
}
