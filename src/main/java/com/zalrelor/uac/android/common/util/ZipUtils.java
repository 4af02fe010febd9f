/*
 * Converts between text or bytes and compressed bytes entirely in memory: deflater and inflater
 * run zlib streams over UTF-8 text, while gz and ungz wrap byte arrays in GZIP streams. Each
 * method returns null for null or empty input and, for the failures it catches, logs and returns
 * null instead of throwing. The two zlib methods grow their output arrays by doubling until the
 * stream is fully processed, so callers need not know the result size in advance.
 */
package com.zalrelor.uac.android.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

/**
 * 压缩/解压缩
 */
public class ZipUtils {
	private static final String TAG = "ZipUtils";
	
	/**
	 * The output array starts at the input length and doubles while the deflater is unfinished,
	 * each pass resuming at len; e.g. a 100-byte input whose compressed form needs 130 bytes fills
	 * 100, grows to 200 and ends with len 130.
	 */
	public static byte[] deflater(String buffer){
		if(isEmpty(buffer)){
			LOG.e(TAG, "buffer is empty while deflatering");
			return null;
		}
		try {
			byte[] input = buffer.getBytes("UTF-8");
			byte[] output = new byte[input.length];  
	        Deflater compresser = new Deflater();  
	        compresser.setInput(input);  
	        compresser.finish();  
	        int len = compresser.deflate(output);  
	        while(!compresser.finished()){
	        	output = Arrays.copyOf(output, output.length * 2);
	        	len += compresser.deflate(output, len, output.length - len);
	        }
	        // end() releases the Deflater's native memory; the result is then trimmed to len
	        // bytes.
	        compresser.end();
	        if(len > 0){
	        	byte[] data = new byte[len];
	        	System.arraycopy(output, 0, data, 0, len);
	        	return data;
	        }else{
	        	LOG.e(TAG, "deflate length is 0, failed");
	        }
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "deflate failed(UnsupportedEncodingException)", e);
		}
		return null;
	}

	/**
	 * The buffer starts at the compressed length and doubles only when a pass fills it and the
	 * stream is unfinished; e.g. 50 bytes inflating to 180 grow from 50 to 100 to 200, and the
	 * loop stops at len 180.
	 */
	public static String inflater(byte[] buffer){
		if(isEmpty(buffer)){
			LOG.e(TAG, "buffer is empty while inflatering");
			return null;
		}
		try {
			byte[] output = new byte[buffer.length];  
	        Inflater decompresser = new Inflater();  
	        decompresser.setInput(buffer, 0, buffer.length);  
	        int len = decompresser.inflate(output);  
	        while(len == output.length && !decompresser.finished()){
	        	output = Arrays.copyOf(output, output.length * 2);
	        	len += decompresser.inflate(output, len, output.length - len);
	        }
	        decompresser.end();  
	        if(len > 0){
	        	// Decodes as UTF-8 to match the encoding used by deflater.
	        	return new String(output, 0, len, "UTF-8");
	        }else{
	        	LOG.e(TAG, "inflate length is 0, failed");
	        }
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "inflate failed(UnsupportedEncodingException)", e);
		} catch (DataFormatException e) {
			LOG.e(TAG, "inflate failed(DataFormatException)", e);
		}
		return null;
	}
	
	/**
	 * The input stream is not read; GZIPOutputStream writes straight into the byte array stream.
	 */
	public static byte[] gz(byte[] data){
		if(isEmpty(data)){
			LOG.e(TAG, "data is empty while gziping");
			return null;
		}
		
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		GZIPOutputStream gos = null;
		try {
			gos = new GZIPOutputStream(output);
			gos.write(data);
			// Closing before toByteArray writes the remaining compressed bytes and the GZIP
			// trailer, without which the result would be truncated.
			gos.close();
			return output.toByteArray();
		} catch (IOException e) {
			LOG.e(TAG, "gzip failed(IOException)", e);
		}finally{
			
			try {
				if(null != gos){
					gos.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close GZIPOutputStream failed(Exception)", e);
			}
			
			try {
				if(null != input){
					input.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayInputStream failed(Exception)", e);
			}
			
			try {
				if(null != output){
					output.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayOutputStream failed(Exception)", e);
			}
			gos = null;
			input = null;
			output = null;
		}
		return null;
	}
	
	/**
	 * Any IOException, including input that is not GZIP data, is logged and yields null.
	 */
	public static byte[] ungz(byte[] data){
		if(isEmpty(data)){
			LOG.e(TAG, "data is empty while ungziping");
			return null;
		}
		
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		GZIPInputStream gis = null;
		try {
			gis = new GZIPInputStream(input);
			int num = 0;
			byte[] buffer = new byte[1024];
			// Copies in 1 KiB chunks until read returns -1, which ends the loop just as the > 0
			// test expects.
			while((num = gis.read(buffer)) > 0){
				output.write(buffer, 0, num);
			}
			return output.toByteArray();
		} catch (IOException e) {
			LOG.e(TAG, "ungzip failed(IOException)", e);
		}finally{
			
			try {
				if(null != gis){
					gis.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close GZIPInputStream failed(Exception)", e);
			}
			
			try {
				if(null != input){
					input.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayInputStream failed(Exception)", e);
			}
			
			try {
				if(null != output){
					output.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayOutputStream failed(Exception)", e);
			}
			gis = null;
			input = null;
			output = null;
		}
		return null;
	}
	
	/**
	 * Treats null and zero length alike, which gives the null-on-empty rule in deflater.
	 */
	private static boolean isEmpty(String str){
		if(null == str){
			return true;
		}
		if(str.length() <= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Treats null and zero length alike, which gives the null-on-empty rule in inflater, gz and
	 * ungz.
	 */
	private static boolean isEmpty(byte[] data){
		if(null == data){
			return true;
		}
		if(data.length <= 0){
			return true;
		}
		return false;
	}
}
