package com.tt.tech;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the expansion files. TTActivity.onCreate hands it the licence key from obb_info.xml
 * before it starts the service.
 */
public class TTDownloaderService extends DownloaderService
{
	private static String publicKey;

	public static void setPublicKey(String key)
	{
		publicKey = key;
	}

	@Override
	public String getPublicKey()
	{
		return publicKey;
	}
}
