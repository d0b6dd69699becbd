/*
 * Sends HTTP requests through OkHttp and turns each JSON response body into an object of the
 * caller's class with Gson, and also streams a file download to local storage. The request methods
 * are synchronized statics that share the static json_str buffer: each one clears it, fills it
 * from the response body, then parses it, so a failed or non-2xx call parses an empty string. The
 * threaded methods run the call on a new thread and poll isNetworkThreadFinished every 50 ms until
 * that thread sets it, so the caller blocks until the request ends either way. Two methods carry a
 * cookie string, and FileNameValuePair lets a parameter list mix file parts with text fields.
 */
package com.jalribex.teethcare.utils;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

public class HttpJsonUtils2 {

	public static final String URL_FEEDBACK="http://api.vendor.example/intlsso/opinion/save";
	public static final String URL_OTA="http://api.vendor.example/device/firmware/update";

	public static final int CODE_SUCCESS=0;
	public static final int CODE_FAIL=9;
	public static final int CODE_INVALID_FORMAT=301;
	public static final int CODE_ERROR=310;
	public static final int CODE_ERR_VALIDATING_CODE=4;

	/**
	 * Raw response body shared by all request methods; each request resets it before starting, so
	 * a failed request leaves it empty when Gson parses it.
	 */
	static String json_str="";
	/**
	 * Volatile so the polling caller sees the write made on the worker thread; false while a
	 * worker's request is in flight.
	 */
	static volatile boolean isNetworkThreadFinished=true;

	/**
	 * A NameValuePair that also carries a file and its media type; doPostFormEncoded_Sync sends it
	 * as a file part, with getValue() used as the part's filename.
	 */
	public static class FileNameValuePair implements NameValuePair{
		private String name; //form-data的名称
		private String value; //文件名
		private File file; //文件对象
		private String mediaType; //MediaType
		public FileNameValuePair(String name, String fileName, File file, String mediaType) {
			this.name = name;
			this.value = fileName;
			this.file = file;
			this.mediaType = mediaType;
		}
		@Override
		public String getName() {
			return name;
		}
		@Override
		public String getValue() {
			return value;
		}
		public File getFile() {
			return file;
		}
		public String getMediaType() {
			return mediaType;
		}

	}
	
	/**
	 * Support @FileNameValuePair.
	 * @param url
	 * @param params
	 * @param cls
	 * @return
	 */
	public synchronized static <T> T doPostFormEncoded_Sync(final String url, final List<NameValuePair> params, Class<T> cls) {
		// Cleared before the worker starts, so the wait loop below cannot end early on a true
		// value left by an earlier call.
		isNetworkThreadFinished=false;
		json_str="";

		new Thread() {
			public void run() {
				final OkHttpClient client=new OkHttpClient();
				MediaType mediaType = MediaType.parse("multipart/form-data; boundary=---011000010111000001101001");
				
				 MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();   
				    bodyBuilder.setType(mediaType);  
				 
				if(params!=null){
					
					for(NameValuePair pair:params){
						// File parameters become parts whose content is the file, with a content
						// type parsed from getMediaType(); every other pair becomes a plain text
						// field.
						if(pair instanceof FileNameValuePair){
							FileNameValuePair file_pair = (FileNameValuePair) pair;			       
						    bodyBuilder.addFormDataPart(pair.getName(), pair.getValue(),RequestBody.create(MediaType.parse(file_pair.getMediaType()), file_pair.getFile()));
						}else{
							bodyBuilder.addFormDataPart(pair.getName(), pair.getValue());
						}
					}
				}
				Request request;
				try {
					// This setType call replaces the type set on the builder above, so the body is
					// built as multipart/form-data with OkHttp's own boundary.
					RequestBody body = bodyBuilder.setType(MultipartBody.FORM).build();
					request = new Request.Builder()
				        .url(url)
				        .post(body)
				        .addHeader("content-type", "multipart/form-data; boundary=---011000010111000001101001")
				        .addHeader("cache-control","no-cache")
				        .build();
					// The body is copied into a buffer only so it can be logged; for a file part
					// this reads the whole file once before the real send.
					Buffer buffer=new Buffer();
					request.body().writeTo(buffer);
					Log.w("Request.Body", buffer.readUtf8());
					Response response = client.newCall(request).execute();
					// A non-2xx status is turned into an IOException, so it takes the same catch
					// path as a network error and json_str stays empty.
					if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
					json_str=response.body().string();
					Log.w("Response.Body", json_str);	
					// Every exit from the worker, whether success or any exception, sets the flag,
					// which is what ends the polling loop below.
					isNetworkThreadFinished=true;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					isNetworkThreadFinished=true;
				} catch (IOException e) {
					e.printStackTrace();
					isNetworkThreadFinished=true;
				} catch(Exception e){
					e.printStackTrace();
					isNetworkThreadFinished=true;
				}
			};
		}.start();

		// Blocks the calling thread, checking every 50 ms; an interrupt is swallowed and the loop
		// keeps waiting.
		while(isNetworkThreadFinished==false){
			try {
				Thread.currentThread().sleep(50);
			} catch (InterruptedException e) {
			}
		}
		Gson mGson=new Gson();
		// Parses whatever the worker left, which is the empty string after any failure.
		T obj=mGson.fromJson(json_str, cls);
		
		return obj;
	}
	
	/**
	 * Same worker-and-poll pattern as doPostFormEncoded_Sync, but sends the parameters as a query
	 * string on a GET.
	 */
	public synchronized static <T> T doGetHttpRequest_Sync(final String url, final List<NameValuePair> params, Class<T> cls) {
		isNetworkThreadFinished=false;
		json_str="";

		new Thread() {
			public void run() {
				final OkHttpClient client=new OkHttpClient();
				String param_str="";
				// Builds the query with each name and value percent-encoded by Uri.encode, e.g.
				// pairs (a,1) and (b,"x y") give "?a=1&b=x%20y"; a null list adds nothing and an
				// empty list adds only "?".
				if(params!=null){
					StringBuffer param_buffer=new StringBuffer();
					param_buffer.append('?');
					for(int i=0;i<params.size();i++){
						if(i!=0){
							param_buffer.append('&');
						}
						param_buffer.append(Uri.encode(params.get(i).getName()));
						param_buffer.append('=');
						param_buffer.append(Uri.encode(params.get(i).getValue()));
					}
					param_str=param_buffer.toString();
				}
				Request request;
				try {
					request = new Request.Builder()
					.url(url+param_str)
					.get()
					.build();
					Log.e("Request.Url:", url+param_str);
					Response response = client.newCall(request).execute();
					if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
					json_str=response.body().string();
					Log.w("Response.Body", json_str);	
					isNetworkThreadFinished=true;
				} catch (ClientProtocolException e) {
					Log.e("Error:", e.getMessage());
					e.printStackTrace();
					isNetworkThreadFinished=true;
				} catch (IOException e) {
					Log.e("Error:", e.getMessage()+"a");
					e.printStackTrace();
					isNetworkThreadFinished=true;
				} catch(Exception e){
					Log.e("Error:", e.getMessage()+"abc");
					e.printStackTrace();
					isNetworkThreadFinished=true;
				}
			};
		}.start();

		while(isNetworkThreadFinished==false){
			try {
				Thread.currentThread().sleep(50);
			} catch (InterruptedException e) {
			}
		}
		Gson mGson=new Gson();
		T obj=mGson.fromJson(json_str, cls);
		return obj;
	}
	
	/**
	 * This method is for deleting item later.
	 * @param url
	 * @param params HTTP's GET request style.
	 * @param cls
	 * @return
	 */
	public synchronized static <T> T doDeleteHttpRequest_Sync(final String url, final List<NameValuePair> params, Class<T> cls) {
		isNetworkThreadFinished=false;
		json_str="";

		new Thread() {
			public void run() {
				final OkHttpClient client=new OkHttpClient();
				String param_str="";
				if(params!=null){
					StringBuffer param_buffer=new StringBuffer();
					param_buffer.append('?');
					for(int i=0;i<params.size();i++){
						if(i!=0){
							param_buffer.append('&');
						}
						param_buffer.append(Uri.encode(params.get(i).getName()));
						param_buffer.append('=');
						param_buffer.append(Uri.encode(params.get(i).getValue()));
					}
					param_str=param_buffer.toString();
				}
				Request request;
				try {
					request = new Request.Builder()
					.url(url+param_str)
					.delete()
					.build();
					Log.e("Request.Url:", url+param_str);
					Response response = client.newCall(request).execute();
					if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
					json_str=response.body().string();
					Log.w("Response.Body", json_str);	
					isNetworkThreadFinished=true;
				} catch (ClientProtocolException e) {
					Log.e("Error:", e.getMessage());
					e.printStackTrace();
					isNetworkThreadFinished=true;
				} catch (IOException e) {
					Log.e("Error:", e.getMessage()+"a");
					e.printStackTrace();
					isNetworkThreadFinished=true;
				} catch(Exception e){
					Log.e("Error:", e.getMessage()+"abc");
					e.printStackTrace();
					isNetworkThreadFinished=true;
				}
			};
		}.start();

		while(isNetworkThreadFinished==false){
			try {
				Thread.currentThread().sleep(50);
			} catch (InterruptedException e) {
			}
		}
		Gson mGson=new Gson();
		T obj=mGson.fromJson(json_str, cls);
		return obj;
	}
	
	/**
	 * DONOT USE IT!!!
	 * @param url
	 * @param params
	 * @param cls
	 * @return
	 */
	public synchronized static <T> T doPostFormMultipart_Async(String url, List<NameValuePair> params, Class<T> cls) { 
		json_str="";

		// Template for one part: the delimiter line is "--" followed by the boundary named in the
		// content type, and each parameter fills the two %s with its name and value.
		String entry_string="-----011000010111000001101001\r\n"+
				"Content-Disposition: form-data; name=\"%s\"\r\n\r\n"+
				"%s\r\n";
		OkHttpClient client = new OkHttpClient();

		MediaType mediaType = MediaType.parse("multipart/form-data; boundary=---011000010111000001101001");
		String body_str="";
		for(NameValuePair pair:params){
			body_str+=String.format(entry_string, pair.getName(), pair.getValue());
		}
		// The same delimiter with a trailing "--" closes the multipart body.
		body_str+="-----011000010111000001101001--";
		RequestBody body = RequestBody.create(mediaType,body_str);
		// Written to a buffer only so the request body can be logged.
		Buffer buf=new Buffer();
		try {
			body.writeTo(buf);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.w("Request.body", buf.readUtf8());
		Request request = new Request.Builder()
		.url(url)
		.post(body)
		.addHeader("content-type", "multipart/form-data; boundary=---011000010111000001101001")
		.addHeader("cache-control", "no-cache")
		.build();

		Response response;
		try {
			response = client.newCall(request).execute();
			// Only a 2xx reply fills json_str; otherwise it stays empty, though the response
			// headers are still logged.
			if (response.isSuccessful()) {
				try {
					json_str=response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			for(int i=0;i<response.headers().size();i++){
				Log.w("HeaderName="+response.headers().name(i)+":", response.headers().value(i)+"");
			}
			Log.w("Response.body", json_str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Gson mGson=new Gson();
		T obj=mGson.fromJson(json_str, cls);
		return obj;  
	}

	/**
	 * Threaded like the other _Sync methods, but sends an application/x-www-form-urlencoded body
	 * built by hand.
	 */
	public synchronized static <T> T doPostUrlEncoded(final String url, final List<NameValuePair> params, Class<T> cls) { 
		isNetworkThreadFinished=false;
		json_str="";

		new Thread() {
			public void run() {
				final OkHttpClient client=new OkHttpClient();
				String body_str="";
				boolean isFirstParam=true;
				if(params!=null){
					for(NameValuePair pair:params){
						// The flag only keeps the "&" off the first pair, e.g. pairs (a,1) and
						// (b,2) give "a=1&b=2".
						if(isFirstParam==true){ //First time and when we add a param, we must do it.
							if(isFirstParam==false){
								isFirstParam=true;
							}else{
								isFirstParam=false;
							}
							body_str+=Uri.encode(pair.getName())+"="+Uri.encode(pair.getValue());
						}else{ //When we add param, only do "&" and then param name and param value.
							body_str+="&"+Uri.encode(pair.getName())+"="+Uri.encode(pair.getValue());
						}

					}
				}
				Request request;
				try {
					// The body has no media type of its own, so the content type comes only from
					// the header added below.
					RequestBody body = RequestBody.create(null,body_str);
					request = new Request.Builder()
					.url(url)
					.post(body)
					.addHeader("content-type", "application/x-www-form-urlencoded")
					.build();
					Buffer buf=new Buffer();
					request.body().writeTo(buf);
					Log.w("Request.Body", buf.readUtf8());
					Response response = client.newCall(request).execute();
					if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
					json_str=response.body().string();
					Log.w("Response.Body", json_str);	
				} catch (ClientProtocolException e) {
					Log.e("Error:", e.getMessage());
					e.printStackTrace();
					isNetworkThreadFinished=true;
				} catch (IOException e) {
					Log.e("Error:", e.getMessage());
					e.printStackTrace();
					isNetworkThreadFinished=true;
				} catch(Exception e){
					Log.e("Error:", e.getMessage()+"abc");
					e.printStackTrace();
					isNetworkThreadFinished=true;
				}

				// Set after the try on every path, so success also ends the caller's wait; the
				// catches set it as well.
				isNetworkThreadFinished=true;
			};
		}.start();

		while(isNetworkThreadFinished==false){
			try {
				Thread.currentThread().sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Gson mGson=new Gson();
		T obj=mGson.fromJson(json_str, cls);
		return obj;
	}
	
	/**
	 * Runs on the calling thread. cookie is a one-element in/out array: a non-empty cookie[0] is
	 * sent as the Cookie header, and any cookies set by the response replace it.
	 */
	public synchronized static <T> T doPostFormUrlEncodedConsistedCookie(String url, List<NameValuePair> params, Class<T> cls,String[] cookie) { 
		json_str="";
		Log.e("Url:", url);
		OkHttpClient client=new OkHttpClient();
		String body_str="";
		boolean isFirstParam=true;
		if(params!=null){
			for(NameValuePair pair:params){
				if(isFirstParam==true){ //First time and when we add a param, we must do it.
					if(isFirstParam==false){
						isFirstParam=true;
					}else{
						isFirstParam=false;
					}
					body_str+=Uri.encode(pair.getName())+"="+Uri.encode(pair.getValue());
				}else{ //When we add param, only do "&" and then param name and param value.
					body_str+="&"+Uri.encode(pair.getName())+"="+Uri.encode(pair.getValue());
				}
			}
		}
		Request request;
		try {
			RequestBody body = RequestBody.create(null,body_str);
			Request.Builder request_builder=new Request.Builder()
			.url(url)
			.post(body)
			.addHeader("content-type", "application/x-www-form-urlencoded");
			// cookie must be a non-null array with at least one element; a null or empty first
			// element just sends no Cookie header.
			if(cookie[0]!=null && cookie[0].equals("")==false){
				request_builder.header("Cookie", cookie[0]);
			}
			request = request_builder.build();

			Buffer buf=new Buffer();
			request.body().writeTo(buf);
			Log.w("Request.Body", buf.readUtf8());
			Response response = client.newCall(request).execute();
			//Cookies
			List<Cookie> cookies_temp=Cookie.parseAll(request.url(), response.headers());
			if(cookies_temp.isEmpty()==false){
				// E.g. response cookies sid=abc and lang=en store "sid=abc; lang=en" for the next
				// call.
				cookie[0]=cookieHeader(cookies_temp);
			}
			
			if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
			json_str=response.body().string();
			Log.w("Response.Body", json_str);	
		} catch (ClientProtocolException e) {
			Log.e("Error:", e.getMessage());
			e.printStackTrace();
			isNetworkThreadFinished=true;
		} catch (IOException e) {
			Log.e("Error:", e.getMessage());
			e.printStackTrace();
			isNetworkThreadFinished=true;
		} catch(Exception e){
			Log.e("Error:", e.getMessage()+"abc");
			e.printStackTrace();
			isNetworkThreadFinished=true;
		}
		Gson mGson=new Gson();
		T obj=mGson.fromJson(json_str, cls);
		return obj;
	}
	
	/**
	 * Runs on the calling thread and sends params as a multipart body with OkHttp's default
	 * multipart type and boundary; a non-empty cookie is sent as the Cookie header but is not
	 * updated from the response.
	 */
	public synchronized static <T> T doPostFormMultipartConsistedCookie(String url, List<NameValuePair> params, Class<T> cls, String cookie) { 
		json_str="";
		
		OkHttpClient client = new OkHttpClient();
		
		MultipartBody.Builder multipartbody_builder=new MultipartBody.Builder();
		for(NameValuePair pair:params){
			multipartbody_builder.addFormDataPart(pair.getName(), pair.getValue());
		}
		MultipartBody body=multipartbody_builder.build();
		Request.Builder request_builder=new Request.Builder();
		request_builder.post(body);
		Buffer buf=new Buffer();
		try {
			body.writeTo(buf);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.w("Request.body", buf.readUtf8());
		if(cookie!=null && cookie.equals("")==false){
			request_builder.header("Cookie", cookie);
		}
		Request request = request_builder
		.url(url)
		.post(body)
		.addHeader("cache-control", "no-cache")
		.build();

		Response response;
		try {
			response = client.newCall(request).execute();
			// A non-2xx reply leaves json_str empty for the parse below.
			if (response.isSuccessful()) {
				try {
					json_str=response.body().string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.w("Response.body", json_str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Gson mGson=new Gson();

		T obj=mGson.fromJson(json_str, cls);
		return obj;
	}
	
	/**
	 * Joins cookies as name=value pairs separated by "; ", the form of a Cookie request header;
	 * attributes such as path or expiry are dropped, e.g. a=1 and b=2 give "a=1; b=2".
	 */
	private static String cookieHeader(List<Cookie> cookies) {
	    StringBuilder cookieHeader = new StringBuilder();
	    for (int i = 0, size = cookies.size(); i < size; i++) {
	      if (i > 0) {
	        cookieHeader.append("; ");
	      }
	      Cookie cookie = cookies.get(i);
	      cookieHeader.append(cookie.name()).append('=').append(cookie.value());
	    }
	    return cookieHeader.toString();
	  }
	
	/**
	 * Shared by all downloads; set just before each downloadOver call on both the success and
	 * failure paths.
	 */
	static private boolean result=false;
	/**
	 * Asynchronous: enqueue returns at once, and OkHttp's callback thread writes the file and
	 * calls callback.downloadOver, so the callback does not run on the calling thread.
	 */
	public static void downloadFile(final String targetPath,final String localPath, final downloadCallback callback){
	  	
	     OkHttpClient mOkHttpClient=new OkHttpClient();
	     Request.Builder request_builder=new Request.Builder();
	     request_builder.url(targetPath);
	     
	     Request request=request_builder.build();
	     OkHttpClient mOkHttpClient2=new OkHttpClient();
	     mOkHttpClient2.newCall(request).enqueue(new Callback(){
	          @Override
	          public void onFailure(Call call, IOException ex) {
	              //failure
	        	  callback.downloadOver(false,0);
	          }
	          @Override
	          public void onResponse(Call call, Response resp)throws IOException{
	              //success
	        	  InputStream is = null;
	        	  RandomAccessFile random_af=null;
	        	  byte[] buffer=new byte[2048];
	        	  int len=0;
	        	  // Taken from the response's declared length, -1 if it is unknown, and passed to
	        	  // the callback unchanged on success and failure alike.
	        	  long size=resp.body().contentLength();
	        	  try{
	        		  is=resp.body().byteStream();
	        		  // Checked after the stream is opened, so a non-2xx reply goes through the
	        		  // catch, which closes the stream and reports failure.
	        		  if (!resp.isSuccessful()) throw new IOException("Unexpected code " + resp);
	        		  random_af=new RandomAccessFile(new File(localPath), "rw");
	        		  // Truncates an existing file so a shorter download leaves no old bytes at
	        		  // its end.
	        		  random_af.setLength(0);
	        		  int byte_offeset=0;
	        		  while((len=is.read(buffer))!=-1){
	        			  byte_offeset+=len;
	        			  random_af.write(buffer, 0, len);
	        		  }
	        		  result=true;
	        		  is.close();
	        		  random_af.close();
	        		  callback.downloadOver(result,size);
	        	  }catch(Exception e){
	        		  result=false;
	        		  if(is!=null){
	        			  is.close();
	        		  }
	        		  if (random_af != null) {  
	        			  random_af.close();
	                      }  
	        		  e.printStackTrace();
	        		  callback.downloadOver(result,size);
	        	  }
	          }
	      });
	}
	
	//an interface used to communicated between download thread and UI thread.
	public static interface downloadCallback{

		//this function notify UI thread that downloading file is over.
		// Parameters: isSuccess means if successful(true) or fail(false).
		public void downloadOver(boolean isSuccess, long filesize);
	}
}
