/*
 * Converts text to zlib-deflated bytes and back, and gzip-wraps or unwraps byte arrays, all in
 * memory. deflater and inflater form a pair: UTF-8 encode then deflate, and inflate then UTF-8
 * decode. gz and ungz form the other pair. Each returns null for null or empty input and for the
 * failures it catches, logging instead of throwing.
 */
package com.zalrelor.uac.android.api.util;

import com.zalrelor.uac.android.common.util.LOG;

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

public class ZipUtils {

	private static final String TAG = "ZipUtils";
	
	/**
	 * The output buffer starts at the input length and doubles until the deflater reports
	 * finished, e.g. 10 input bytes compressing to 18: the first pass fills 10, the buffer grows
	 * to 20, the next pass adds 8; the result is trimmed to 18.
	 */
	public static byte[] deflater(String buffer){
		byte[] compressedData = null;
		if(isEmpty(buffer)){
			LOG.e(TAG, "buffer is empty while deflatering");
			return compressedData;
		}
		try{
			
			 byte[] opData = buffer.getBytes("UTF-8");   
			 byte[] compressData = new byte[opData.length];   
			 Deflater compresser = new Deflater();   
			 compresser.setInput(opData);   
			 // finish must precede deflate so all input is flushed and finished can become true;
			 // without it the loop would never end.
			 compresser.finish();   
			 int compressedLength  = compresser.deflate(compressData);   
			 while (!compresser.finished()) {
				 compressData = Arrays.copyOf(compressData, compressData.length * 2);
				 compressedLength += compresser.deflate(compressData, compressedLength, compressData.length - compressedLength);
			 }
			 compresser.end();   
			 if (compressedLength  > 0) { 
				 compressedData = new byte[compressedLength]; 
				 System.arraycopy(compressData, 0, compressedData, 0, compressedLength); 
			 }else{
				 LOG.e(TAG, "deflate length is 0, failed");
			 }
		}catch(UnsupportedEncodingException e){
			LOG.e(TAG, "deflate failed(UnsupportedEncodingException)", e);
		}
		return compressedData;
	}
	
	/**
	 * Expects zlib-wrapped data such as deflater produces; gzip data from gz raises
	 * DataFormatException and gives null.
	 */
	public static String inflater(byte[] buffer){
		String restoredContent = null;
		if(isEmpty(buffer)){
			LOG.e(TAG, "buffer is empty while inflatering");
			return restoredContent;
		}
		try{
			
			byte[] decompressData = new byte[buffer.length];   
			
			Inflater decompresser = new  Inflater();   
			decompresser.setInput(buffer, 0, buffer.length);   
			int decompressedLength  = decompresser.inflate(decompressData);   
			// Grows only while the last pass filled the buffer exactly, e.g. 20 input bytes
			// inflating to 50: passes reach 20, then 40 in a 40-byte buffer, then 50 in an 80-byte
			// buffer, where the loop stops.
			while (decompressedLength == decompressData.length && !decompresser.finished()) {
				decompressData = Arrays.copyOf(decompressData, decompressData.length * 2);
				decompressedLength += decompresser.inflate(decompressData, decompressedLength, decompressData.length - decompressedLength);
			}
			decompresser.end();   
			// A stream that inflates to no bytes yields null rather than an empty string.
			if (decompressedLength  > 0) {
				restoredContent = new String(decompressData, 0, decompressedLength, "UTF-8");
			}else{
				LOG.e(TAG, "inflate length is 0, failed");
			}
		}catch(UnsupportedEncodingException e){
			LOG.e(TAG, "inflate failed(UnsupportedEncodingException)", e);
		}catch(DataFormatException e){
			LOG.e(TAG, "inflate failed(DataFormatException)", e);
		}
		return restoredContent;
	}
	
	public static byte[] gz(byte[] data) {   
		if(isEmpty(data)){
			LOG.e(TAG, "data is empty while gziping");
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);   
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		GZIPOutputStream gos = null;   
		try {   
			gos= new GZIPOutputStream(baos);   
			gos.write(data);
			// Closing here writes the gzip trailer before the bytes are taken; the close in
			// finally then runs a second time.
			gos.close();   
			return baos.toByteArray();
		}catch(IOException e){
			LOG.e(TAG, "gzip failed(IOException)", e);
			return null;
		} finally {   
			try {
				if (gos != null) {
					gos.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close GZIPOutputStream failed(Exception)", e);
			}
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayInputStream failed(Exception)", e);
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayOutputStream failed(Exception)", e);
			}
        } 
    }   
	
	/**
	 * Copies in 1 KiB chunks until read returns -1; input that is not valid gzip raises
	 * IOException and gives null.
	 */
	public static byte[] ungz(byte[] data) {
		byte[] output = null;
		if(isEmpty(data)){
			LOG.e(TAG, "data is empty while ungziping");
			return output;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);   
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		GZIPInputStream gis = null;
		try {   
			gis= new GZIPInputStream(bais);   
			int num;   
			byte[] buf=new byte[1024];   
			// The condition ends the copy on any non-positive count.
			while ((num = gis.read(buf)) > 0) {
				baos.write(buf,0,num);   
			}
			output = baos.toByteArray();
			return output;
		} catch(IOException e){
			LOG.e(TAG, "ungzip failed(IOException)", e);
			return output;
		} finally {   
			try { 
				if(gis != null){
					gis.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close GZIPInputStream failed(Exception)", e);
			}
			try {
				if(bais != null){
					bais.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayInputStream failed(Exception)", e);
			}
			try {
				if(baos != null){
					baos.close();
				}
			} catch (Exception e) {
				LOG.e(TAG, "close ByteArrayOutputStream failed(Exception)", e);
			}
        }  
    }  
	
	/**
	 * Treats null and zero length alike; the byte-array overload below applies the same rule.
	 */
	private static boolean isEmpty(String s){
        if(s==null||s.length()<=0){
            return true;
        }
        return false;
    }
	
	private static boolean isEmpty(byte[] b){
		 if(b==null||b.length<=0){
	            return true;
	     }
	     return false;
	}
}
