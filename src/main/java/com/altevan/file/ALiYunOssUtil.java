/*
 * Wraps OSS client calls in integer status codes instead of exceptions. Each call builds a client
 * from the stored endpoint and keys and shuts it down in finally. The multi-file methods stop at
 * the first failure and leave earlier uploads or moves in place.
 */
package com.altevan.file;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;

/**
 * 阿里云OSS文件上传、复制、删除
 * 返回值：0成功；1图片尺寸超出限制；2失败
 */
public class ALiYunOssUtil {
	private Log log = LogFactory.getLog(getClass());
	private String endpoint;
	private String accessKeyId;
	private String accessKeySecret;

	public ALiYunOssUtil(String endpoint, String accessKeyId, String accessKeySecret) {
		this.endpoint = endpoint;
		this.accessKeyId = accessKeyId;
		this.accessKeySecret = accessKeySecret;
	}

	/**
	 * 多个小文件上传，keys与files一一对应
	 */
	public int multipleFileUploadSmall(String bucketName, List<String> keys, List<File> files) {
		OSS ossClient = new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret);
		try {
			// Loops over files, so keys needs at least as many entries. A shorter keys list throws
			// inside the try and returns 2.
			for (int i = 0; i < files.size(); i++) {
				ossClient.putObject(bucketName, keys.get(i), files.get(i));
			}
			return 0;
		} catch (Exception e) {
			log.error(e);
			return 2;
		} finally {
			ossClient.shutdown();
		}
	}

	/**
	 * 多个图片上传，所有图片都不超过width×height时才上传，否则一个都不上传并返回1
	 */
	public int multipleFileUploadSmallLimit(String bucketName, List<String> keys, List<File> files, int width, int height) {
		try {
			for (File file : files) {
				// ImageIO.read gives null for a non-image file, and the resulting exception lands
				// in the catch and returns 2. Every image is checked before any upload, so a size
				// failure uploads nothing.
				BufferedImage img = ImageIO.read(file);
				// A 1000×500 image passes a 1000×500 limit but returns 1 against 999×500.
				if (img.getWidth() > width || img.getHeight() > height) {
					return 1;
				}
			}
		} catch (Exception e) {
			log.error(e);
			return 2;
		}
		return multipleFileUploadSmall(bucketName, keys, files);
	}

	/**
	 * 复制文件到另一个Bucket并删除源文件
	 */
	public int copyFileAndDeleteSrc(String srcBucketName, String srcKey, String destBucketName, String destKey) {
		OSS ossClient = new OSSClientBuilder().build(endpoint, accessKeyId, accessKeySecret);
		try {
			ossClient.copyObject(srcBucketName, srcKey, destBucketName, destKey);
			// The delete runs only after a successful copy. If the delete fails, the copy stays
			// and 2 is returned.
			ossClient.deleteObject(srcBucketName, srcKey);
			return 0;
		} catch (Exception e) {
			log.error(e);
			return 2;
		} finally {
			ossClient.shutdown();
		}
	}

	/**
	 * 复制多个文件到另一个Bucket并删除源文件，srcKeys与destKeys一一对应
	 */
	public int copyFilesAndDeleteSrc(String srcBucketName, List<String> srcKeys, String destBucketName, List<String> destKeys) {
		for (int i = 0; i < srcKeys.size(); i++) {
			// Returns 2 at the first failed pair; pairs before it are already moved.
			if (copyFileAndDeleteSrc(srcBucketName, srcKeys.get(i), destBucketName, destKeys.get(i)) != 0) {
				return 2;
			}
		}
		return 0;
	}
}
