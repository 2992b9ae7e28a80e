/*
 * Moves downloaded files in the wv/ directory from asset-id naming to locker-right storage for one
 * user. Video files are renamed to the right id, .lck contents become DownloadLock records and
 * .params contents become DownloadRight records, with the source file deleted only after the
 * record is saved. Every step maps an asset id to a right id through the user; files with no
 * right, unknown names or malformed contents are logged and left in place.
 */
package com.elrorix.android.drm;

import com.elrorix.android.storage.ExternalStorage;
import com.elrorix.android.utils.Logger;

import java.util.Collection;

import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.User;

/**
 * Helper for migrating downloaded .lck, .params and .mp4 files to locker right based storage
 */
public class MigrationHelper {

	public static final String WV_DIR = "wv/";
	
	public static void migrateDownloadedFilesForRightsApi(final User user) {
		migrateAssets(user);
		migrateLocks(user);
		migrateRights(user);
	}
	
	private static void migrateAssets(final User user) {
		Collection<String> fns = ExternalStorage.findFiles(WV_DIR, ".mp4");
		if (fns != null) {
			for (String fn : fns) {
				// Only names ending in "_0.mp4" or "_1000.mp4" are migrated; "wv/123_0.mp4" gives
				// asset 123 and is renamed to the right id plus ".mp4".
				if (fn.endsWith("_0.mp4") || fn.endsWith("_1000.mp4")) {
					Logger.i("FlxDrm", "MigrationHelper.migrateAssets migrating " + fn);
				} else {
					Logger.w("FlxDrm", "MigrationHelper.migrateAssets unknown .mp4 file " + fn);
					continue;
				}
				final long assetId = extractAssetId(fn);
				if (assetId > 0L) {
					final long rightId = user.getLockerRightId(assetId);
					// A right id of 0 means the user has no right for the asset, so the file keeps
					// its old name.
					if (rightId != 0L) {
						ExternalStorage.renameFile(fn, WV_DIR, rightId + ".mp4");
					} else {
						Logger.w("FlxDrm", "MigrationHelper.migrateAssets no locker right for asset " + assetId);
					}
				} else {
					Logger.w("FlxDrm", "MigrationHelper.migrateAssets failed to extract asset id " + fn);
				}
			}
		}
	}
	
	private static void migrateLocks(final User user) {
		Collection<String> fns = ExternalStorage.findFiles(WV_DIR, ".lck");
		if (fns != null) {
			for (String fn : fns) {
				final String s = ExternalStorage.readFile(fn);
				// Expects four "ZZZZ"-separated fields: download id, asset id, edition id, title,
				// as in "7ZZZZ123ZZZZ1000ZZZZTitle"; split drops trailing empty fields, so an
				// empty title gives three parts and the file is rejected.
				final String[] params = s != null ? s.split("ZZZZ") : null;
				if (params != null && params.length == 4) {
					Logger.i("FlxDrm", "MigrationHelper.migrateLocks migrating " + fn);
					final long assetId;
					final long downloadId;
					try {
						assetId = Long.valueOf(params[1]);
						downloadId = Long.valueOf(params[0]);
					} catch (NumberFormatException nfe) {
						Logger.w("FlxDrm", "MigrationHelper.migrateLocks invalid .lck file " + fn + " " + s);
						continue;
					}
					final String editionId = params[2];
					final long rightId = user.getLockerRightId(assetId);
					if (rightId != 0L) {
						DownloadLock lock = new DownloadLock(rightId);
						lock.setDownloadId(downloadId);
						lock.setTitle(params[3]);
						// Edition "1000" is stored as an episode; any other edition is stored as a
						// movie.
						lock.setRightType("1000".equals(editionId) 
								? LockerRight.RightType.EPISODE.name() : LockerRight.RightType.MOVIE.name());
						lock.setAssetId(assetId);
						lock.save();
						ExternalStorage.deleteFile(fn);
					} else {
						Logger.w("FlxDrm", "MigrationHelper.migrateLocks no locker right for asset " + assetId);
					}
				} else {
					Logger.w("FlxDrm", "MigrationHelper.migrateLocks invalid .lck file " + fn + " " + s);
				}
			}
		}
	}
	
	private static void migrateRights(final User user) {
		Collection<String> fns = ExternalStorage.findFiles(WV_DIR, ".params");
		if (fns != null) {
			for (String fn : fns) {
				final String s = ExternalStorage.readFile(fn);
				// The four fields are download URI, license proxy, queue id and device id; the
				// asset id comes from the file name, not the contents.
				final String[] params = s != null ? s.split("ZZZZ") : null;
				if (params != null && params.length == 4) {
					final long assetId = extractAssetId(fn);
					if (assetId > 0L) {
						Logger.i("FlxDrm", "MigrationHelper.migrateRights migrating " + fn);
						final long rightId = user.getLockerRightId(assetId);
						if (rightId != 0L) {
							DownloadRight right = new DownloadRight(rightId);
							right.setDownloadUri(params[0]);
							right.setLicenseProxy(params[1]);
							right.setQueueId(params[2]);
							right.setDeviceId(params[3]);
							right.save();
							ExternalStorage.deleteFile(fn);
						} else {
							Logger.w("FlxDrm", "MigrationHelper.migrateRights no locker right for asset " + assetId);
						}
					} else {
						Logger.w("FlxDrm", "MigrationHelper.migrateRights failed to extract asset id " + fn);
					}
				} else {
					Logger.w("FlxDrm", "MigrationHelper.migrateRights invalid .params file " + fn + " " + s);
				}
			}
		}
	}
	
	/**
	 * Takes the text between the last "/" and the last "." and parses the part before the first
	 * "_": "wv/123_1000.mp4" gives 123. A missing slash or dot, or a non-numeric prefix, yields 0,
	 * which callers treat as failure.
	 */
	private static long extractAssetId(final String fn) {
		long assetId = 0L;
		final int start = fn.lastIndexOf("/");
		final int end = fn.lastIndexOf(".");
		if (start > -1 && end > -1) {
			final String name = fn.substring(start + 1, end);
			String[] assets = name.split("_");
			try {
				assetId = Long.valueOf(assets[0]);
			} catch (NumberFormatException nfe) {
				// does not matter if the name is not an asset id
			}
		}
		return assetId;
	}
}
