/*
 * Part of the stand-in backend (see StandInServer): /Mobile/Advertisement/getAdBlock, the site's advert blocks
 * (adv_info {ab_*}) and their adverts (advertisement {ad_*}), both from seed.json. The advert images the seed
 * names under /Uploads/ are kept at each reset as plain one-colour pictures, so the server serves them back.
 */
package com.selbenor.guquan.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdvertisementApi {
	/** The colours of the placeholder pictures, one advert after another. */
	private static final int[] COLOURS = { 0xb0322a, 0x2a6ab0, 0x2a8a4a, 0xc9a227 };
	private final Store store;

	AdvertisementApi(StandInServer server) {
		this.store = server.store;
	}

	/** Block ab_code with its shown adverts (ad_status 1) in their order (ad_seq). */
	public Object getAdBlock(Request r) {
		Map<String, Object> block = store.find("adv_info", "ab_code", r.get("ab_code"));
		if (block == null) {
			throw new StandInServer.Fail(0, "广告位不存在");
		}
		List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ad : store.table("advertisement")) {
			if (block.get("ab_id").equals(ad.get("ad_ab_id")) && "1".equals(ad.get("ad_status"))) {
				ads.add(ad);
			}
		}
		Collections.sort(ads, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Integer.parseInt((String) a.get("ad_seq")) - Integer.parseInt((String) b.get("ad_seq"));
			}
		});
		Map<String, Object> data = new LinkedHashMap<String, Object>(block);
		data.put("ads", ads);
		return data;
	}

	/** Keeps a picture for each advert image of the store under /Uploads/. */
	static void placeholders(Store store) {
		List<Map<String, Object>> ads = store.table("advertisement");
		for (int i = 0; i < ads.size(); i++) {
			String path = URI.create((String) ads.get(i).get("ad_img")).getPath();
			if (path.startsWith("/Uploads/")) {
				store.uploads.put(path, picture(COLOURS[i % COLOURS.length]));
			}
		}
	}

	/** A 360x155 picture (the gallery's 72:31) of one colour, as PNG. */
	private static byte[] picture(int colour) {
		BufferedImage image = new BufferedImage(360, 155, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
