/*
 * The constructor does all the work. It reads three target widths, decodes the source image once
 * and writes three proportionally scaled copies into targetDirectory. Widths come from the base
 * data map when it has entries, else from the ImgCompress section of sysConfig.ini, and each must
 * parse as an int.
 */
package com.altevan.file;

import com.altevan.common.InitListener;
import com.altevan.common.SysConfig;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 图片压缩：按配置ImgCompress的max、mid、min宽度，等比生成max_、mid_、min_三张图
 */
public class ImgCompress {

	/**
	 * 在targetDirectory中生成max_、mid_、min_加原文件名的三张压缩图，格式不变
	 * @param file 原图
	 * @param targetDirectory 压缩图存放目录
	 */
	public ImgCompress(File file, String targetDirectory) throws IOException {
		String max, mid, min;
		Map<String, String> baseDataMap = InitListener.getBaseDataMap();
		if (baseDataMap != null && baseDataMap.size() != 0) {
			max = baseDataMap.get("imgMax");
			mid = baseDataMap.get("imgMid");
			min = baseDataMap.get("imgMin");
		} else {
			//缓存为空时从系统配置读取
			max = SysConfig.getConfigData("ImgCompress", "max");
			mid = SysConfig.getConfigData("ImgCompress", "mid");
			min = SysConfig.getConfigData("ImgCompress", "min");
		}
		BufferedImage img = ImageIO.read(file);
		if (img == null) {
			throw new IOException("不是图片文件：" + file);
		}
		String name = file.getName();
		// The format is the text after the last dot, lower-cased, so a.PNG is written as png. A
		// name without a dot uses the whole name as the format.
		String format = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		resize(img, Integer.parseInt(max), format, new File(targetDirectory, "max_" + name));
		resize(img, Integer.parseInt(mid), format, new File(targetDirectory, "mid_" + name));
		resize(img, Integer.parseInt(min), format, new File(targetDirectory, "min_" + name));
	}

	/**
	 * 按宽度等比缩放并写出
	 */
	private void resize(BufferedImage img, int width, String format, File target) throws IOException {
		// Integer division keeps the aspect ratio, with a floor of 1. A 1000×500 image at width
		// 800 becomes 800×400, and 1000×1 at width 100 gets height 1 instead of 0.
		int height = Math.max(1, img.getHeight() * width / img.getWidth());
		BufferedImage out = new BufferedImage(width, height,
				img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, width, height, null);
		g.dispose();
		// ImageIO.write returns false when no writer handles the format, and that becomes an
		// IOException here.
		if (!ImageIO.write(out, format, target)) {
			throw new IOException("不支持的图片格式：" + format);
		}
	}
}
