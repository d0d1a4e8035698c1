/*
 * Holds the ad state of the app: splash ads, push ads and recommended games, each kept in a
 * synchronized list. onCreate creates the lists and the ServerConfig, then either loads the files
 * from the last unpacked archive or leaves the first load to the Umeng online-parameter callback.
 * That callback re-reads the ad settings into AdConfig and, when the server version differs,
 * starts autoDownZip, which downloads and unzips the archive and then calls parseZipDir.
 * Background work runs on a five-thread pool through submit. splashItems/splash and pushItems/push
 * are built in the same order, and currentSplash and filterNotPushPackages use an index chosen in
 * one list to read the other.
 */
package app.ads;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.kg.utils.GameApplication;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 广告服务主类
 *
 */
public class MainApplication extends Application {
	/**
	 * Set in init during onCreate, so getInstance returns null before onCreate has run.
	 */
	private static MainApplication app;
	
	/**
	 * Shared by autoDownZip, downloadResources and parseZipDir. parseZipDir submits a second task
	 * from inside its first, so tasks can run at the same time and do not run in a fixed order.
	 */
	private ExecutorService executors = Executors.newFixedThreadPool(5);
	/** 需要显示的开屏广告项 **/
	protected List<AdItem> splashItems;
	/** 关联开屏广告原始数据的广告项 */
	protected List<SplashAd> splash;
	/** 需要显示的推送广告项 */
	protected List<AdItem> pushItems;
	/** 关联推送广告项 原始数据的对象 */
	protected List<PushItem> push;
	/** 需要显示的应用推荐项 */
	protected List<GameItem> gameItems;
	
	/**
	 * 应用启动到此处会先加载应用的配置文件
	 */
	protected ServerConfig configuration;
	
	/**
	 * 过滤掉已安装的APP
	 *  modifyType: 操作类型 0-开屏，1-推送
	 */
	private void filterInstallPackages(int modifyType){
		
		// getPackageInfo throws when the package is not installed, so each remove below runs only
		// for packages that are present on the device.
		switch (modifyType) {
		case 0://开屏广告
			
			// The lists are Collections.synchronizedList wrappers, and iterating one needs a lock
			// on the list itself, so every loop holds that list's monitor.
			synchronized (splashItems) {
				Iterator<AdItem> iter1 = splashItems.iterator();
				while(iter1.hasNext()){
					AdItem item = iter1.next();
					try {
						getPackageManager().getPackageInfo(item.packageName, 0);
						iter1.remove();
					} catch (Exception e) {
					}
				}
			}
			
			synchronized (splash) {
				Iterator<SplashAd> iter2 = splash.iterator();
				while(iter2.hasNext()){
					SplashAd ad = iter2.next();
					try {
						getPackageManager().getPackageInfo(ad.packageName, 0);
						iter2.remove();
					} catch (Exception e) {
					}
				}
			}
			
			// Walks both splash lists in step. getInstallerPackageName throws for a package that
			// is not installed, so a call that returns removes the pair. The break stops after the
			// first installed entry, so each pair is removed at most once.
			synchronized (splashItems) {
				synchronized (splash) {
					Iterator<SplashAd> iter3 = splash.iterator();
					Iterator<AdItem> iter4 = splashItems.iterator();
					while(iter3.hasNext() && iter4.hasNext()){
						SplashAd ad = iter3.next();
						iter4.next();
						if(ad.installerPackages == null) continue;
						for(int i=0;i<ad.installerPackages.length;i++){
							if(!TextUtils.isEmpty(ad.installerPackages[i])){
								try {
									getPackageManager().getInstallerPackageName(ad.installerPackages[i]);
									iter3.remove();
									iter4.remove();
									
									break;
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
			break;
			
		// Push entries are filtered only by their own package name. There is no installer-package
		// step here.
		case 1:// 推送
			synchronized (pushItems) {
				Iterator<AdItem> iter1 = pushItems.iterator();
				while(iter1.hasNext()){
					AdItem item = iter1.next();
					try {
						getPackageManager().getPackageInfo(item.packageName, 0);
						iter1.remove();
					} catch (Exception e) {
					}
				}
			}
				
			synchronized (push) {
				Iterator<PushItem> iter2 = push.iterator();
				while(iter2.hasNext()){
					PushItem item = iter2.next();
					try {
						getPackageManager().getPackageInfo(item.packageName, 0);
						iter2.remove();
					} catch (Exception e) {
					}
				}
			}
			break;

		}
	
	}
	
	/**
	 * 过滤 不需要推广的pkg
	 */
	private PushItem filterNotPushPackages(){
		// Only non-hidden entries are kept from each list. The index drawn from list is then used
		// in originallist, so the two lists match only when their hidden flags agree entry by
		// entry.
		List<AdItem> list = new ArrayList<AdItem>();
		for(AdItem item : pushItems){
			if(item != null){
				if(item.hidden) continue;
				list.add(item);
			}
		}
		
		List<PushItem> originallist = new ArrayList<PushItem>();
		for(PushItem original : push){
			if(original != null){
				if(original.hidden) continue;
				originallist.add(original);
			}
		}
		
		//直接用位置的方式来处理
		int all = 0;
		for(int i=0;i<list.size();i++){
			all += list.get(i).weight;
		}
		
		Random random = new Random();
		// nextInt needs all > 0, so with every item hidden or all-zero weights there is no push.
		// Example: weights 1 and 3 give all = 4 and next in 0..3. The first item is chosen when
		// next <= 1; otherwise the second is chosen.
		if(all <= 0) return null;
		int next = random.nextInt(all);
		
		// Stops at the first index whose running weight total reaches next. With weights 1 and 3
		// and next = 2, the totals are 1 and then 4, so index 1 is chosen.
		int w = 0;
		int index = 0;
		for(index=0;index<list.size();index++){
			w += list.get(index).weight;
			if(w >= next) break;
		}
		if(index >= list.size()){
			index = 0;
		}
		
		// If originallist is shorter than the chosen index, the method returns null. An entry
		// whose package name is "empty" also gives null instead of a push.
		if(index >= 0 && index < originallist.size()){
			PushItem item = originallist.get(index);
			return "empty".equals(item.packageName) ? null : item;
		}
		
		return null;
	}
	
	public static MainApplication getInstance(){
		return app;
	}
	
	/**
	 * 正式线上的版本号，作为更新图片文件的依据
	 */
	private String getNewZipVersion(){
		// Uses cn_server only when the default locale equals Locale.CHINA and cn_server's use_gp
		// is "true", "on" or "1". Every other case uses en_server. autoDownZip makes the same
		// choice but asks RegionDetector whether the device is in China.
		Map<String, String> enServer = AdUtils.loadParams(this, "en_server");
		Map<String, String> server = enServer;
		if(Locale.CHINA.equals(Locale.getDefault())){
			server = AdUtils.loadParams(this, "cn_server");
			String useGp = server.get("use_gp");
			boolean on = useGp != null && ("true".equals(useGp) || "on".equals(useGp) || "1".equals(useGp));
			server = on ? server : enServer;
		}
		return server == null ? null : server.get("version");
	}
	
	/**
	 * Counts every case-insensitive match between a trimmed tag and a trimmed word. For tags
	 * {"puzzle","kids"} and words {"Kids"," puzzle"} the score is 2. A null array or null element
	 * throws, and the catch turns that into a score of 0.
	 */
	private int hit(String[] tags,String[] words){
		int score = 0;
		try {
			for(int i=0;i<tags.length;i++){
				String tag = tags[i].trim();
				for(int j=0;j<words.length;j++){
					String word = words[j].trim();
					if(tag.equalsIgnoreCase(word)){
						score++;
					}
				}
			}
		} catch (Exception e) {
			score = 0;
		}
		return score;
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		app = this;
		
		// All five lists must exist before any filter, parser task or picker runs, because those
		// code paths lock them or iterate them without null checks.
		splashItems = Collections.synchronizedList(new ArrayList<AdItem>());
		splash = Collections.synchronizedList(new ArrayList<SplashAd>());
		pushItems = Collections.synchronizedList(new ArrayList<AdItem>());
		push = Collections.synchronizedList(new ArrayList<PushItem>());
		gameItems = Collections.synchronizedList(new ArrayList<GameItem>());
		
		// The ready flags start false. parseZipDir sets splashReady to true once the splash lists
		// are rebuilt.
		AdConfig.splashReady = false;
		AdConfig.pushReady = false;
		AdConfig.gameReady = false;
		DebugLog.log("init end!", "base");
	}
	
	private void initAdID(Map<String, String> params){
		
		// A missing or empty key leaves the current AdConfig value as it is. initUmeng calls this
		// first with cn_ad_ids and then with ad_ids, so ad_ids wins for any key set in both.
		if(params == null || params.size() == 0) return;
		
		if(!TextUtils.isEmpty(params.get("admob"))) AdConfig.admobBanner = params.get("admob");
		
		if(!TextUtils.isEmpty(params.get("admob_full"))) AdConfig.admobFull = params.get("admob_full");
		if(!TextUtils.isEmpty(params.get("admob_n"))) AdConfig.admobNative = params.get("admob_n");
		
		if(!TextUtils.isEmpty(params.get("fb"))) AdConfig.fbBanner = params.get("fb");
		if(!TextUtils.isEmpty(params.get("fb_f"))) AdConfig.fbFull = params.get("fb_f");
		if(!TextUtils.isEmpty(params.get("fb_n"))) AdConfig.fbNative = params.get("fb_n");
		// For fbns ",id2" the split gives {"", "id2"}. The empty first slot falls back to
		// fbNative, and the second slot becomes id2. With a single value, fbNativeSecond keeps its
		// previous value unless that value is empty.
		if(!TextUtils.isEmpty(params.get("fbns"))){
			String [] items = params.get("fbns").split(",");
			if(items.length > 0) AdConfig.fbNativeFirst = items[0];
			if(items.length > 1) AdConfig.fbNativeSecond = items[1];
			
			if(TextUtils.isEmpty(AdConfig.fbNativeFirst)){
				AdConfig.fbNativeFirst = AdConfig.fbNative;
			}
			if(TextUtils.isEmpty(AdConfig.fbNativeSecond)){
				AdConfig.fbNativeSecond = AdConfig.fbNative;
			}
		}else{
			AdConfig.fbNativeFirst = AdConfig.fbNative;
			AdConfig.fbNativeSecond = AdConfig.fbNative;
		}
		
		if(!TextUtils.isEmpty(params.get("vungle"))) AdConfig.vungleId = params.get("vungle");
		if(!TextUtils.isEmpty(params.get("unity"))) AdConfig.unityId = params.get("unity");
		if(!TextUtils.isEmpty(params.get("adcolony"))) AdConfig.adcolonyId = params.get("adcolony");
		if(!TextUtils.isEmpty(params.get("adcolony_z"))) AdConfig.adcolonyZoneId = params.get("adcolony_z");
		
		if(!TextUtils.isEmpty(params.get("inmobis"))) AdConfig.inmobiIds = params.get("inmobis").split(",");
		if(!TextUtils.isEmpty(params.get("baidus"))) AdConfig.baiduIds = params.get("baidus").split(",");
		if(!TextUtils.isEmpty(params.get("ampiri"))) AdConfig.ampiriIds = params.get("ampiri").split(",");
	}
	
	/**
	 * 初始化基本数据项
	 */
	private void initItems(){
		
		DebugLog.log("start initItems ... ", "base");
		
		// 更新资源判断依据
		boolean update = true;
		
		// A version of "0.0" means no archive has been recorded, so update stays true and nothing
		// is loaded here. The first lists then come from the online callback's download.
		String now = getConfiguration().getVersion();
		if(!"0.0".equals(now)){//不是首次安装就需要处理
			String newVersion = getNewZipVersion();
			// Local files are used when the server gives no version or the same version as the
			// stored one.
			if(newVersion == null || now.equals(newVersion)){
				update = false;
			}
		}
		DebugLog.log("is update?=" + update, "base");
		
		//不需要升级
		if(update == false){
			
			DebugLog.log("start init from local ... ", "base");
			//更新内部图片和广告
			if(getApplicationContext() instanceof GameApplication){
				((GameApplication)getApplicationContext()).initLocalFiles();
			}
			
			DebugLog.log("start init umeng from local ... ", "base");
			//更新内部Umeng配置
			initUmeng(this);
		}
	}
	
	/**
	 * 自动下载线上的图片和广告更新包
	 */
	public void autoDownZip(){
		
		// Picks the same server as getNewZipVersion, except that China is decided by
		// RegionDetector instead of the default locale.
		Map<String, String> enServer = AdUtils.loadParams(this, "en_server");
		Map<String, String> server = enServer;
		if(RegionDetector.getInstance().isChina()){
			server = AdUtils.loadParams(this, "cn_server");
			String useGp = server.get("use_gp");
			boolean on = useGp != null && ("true".equals(useGp) || "on".equals(useGp) || "1".equals(useGp));
			server = on ? server : enServer;
		}
		
		if(server != null){
			final String url = server.get("zip");
			final String version = server.get("version");
			
			submit(new Runnable(){
				public void run() {
					try {
						String filePath = null;
						// The archive is downloaded into the file "zipdata.zip" in the app's files dir.
						if(Downloader.getInstance().download(url, getFileStreamPath("zipdata.zip").getPath())){
							filePath = "zipdata.zip";
						}
						
						if(!TextUtils.isEmpty(filePath)){
							File file = getFileStreamPath(filePath);
							// deleteZip removes the files recorded for the previous archive, and
							// only does so after the online callback has set delete. This happens
							// before the new archive is unpacked over them.
							if(file.length() > 0){
								deleteZip();
							}
							
							// unzip returns the unpacked names as a comma-separated string, which
							// is the format that deleteZip and initLocalFiles split later. The
							// downloaded archive itself is deleted afterwards.
							String fileNames = AdUtils.unzip(file, getFilesDir());
							file.delete();
							
							// Records the names that unzip returned, so the next deleteZip or
							// initLocalFiles knows which files belong to this archive. The version
							// is stored only now, so a failed download or unzip is tried again.
							getConfiguration().setFileNames(fileNames);
							getConfiguration().setVersion(version);
							
							File config = new File(getFilesDir(),"config.json");
							if(config.exists()){
								// Rebuilds every ad list from the freshly unpacked config.json on
								// the pool.
								parseZipDir("config.json",true);
							}
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}
	
	/**
	 * 处理得到推送项
	 */
	public PushItem currentNotification(){
		return currentNotification(null);
	}

	/**
	 * 处理得到推送项
	 */
	public PushItem currentNotification(List<String> pkgs){
		// The hidden flag is recomputed on every call. It is reset to false, then set when the
		// package is in pkgs or already installed. A null pkgs skips only the list check.
		// filterCountriesPush then hides by locale, and filterNotPushPackages draws from whatever
		// is left.
		for(AdItem item : pushItems){
			if(item != null){
				item.hidden = false;
				if(pkgs != null){
					for (String pkg : pkgs) {
						if(item != null && item.packageName.equals(pkg)){
							item.hidden = true;
							break;
						}
					}
				}
				if(!item.hidden){
					try {
						getPackageManager().getPackageInfo(item.packageName, 0);
						item.hidden = true;
					} catch (Exception e) {
					}
				}
			}
		}
		
		for (PushItem original : push) {
			if(original != null){
				original.hidden = false;
				if(pkgs != null){
					for (String pkg : pkgs) {
						if(original != null && original.packageName.equals(pkg)){
							original.hidden = true;
							break;
						}
					}
				}
				
				if(!original.hidden){
					try {
						getPackageManager().getPackageInfo(original.packageName, 0);
						original.hidden = true;
					} catch (Exception e) {
					}
				}
			}
		}
		
		// With no push entries there is nothing to pick from, so the method returns null without a
		// draw.
		if(pushItems != null && pushItems.size() > 0){
			
			filterCountriesPush();
			
			return filterNotPushPackages();
		}
		return null;
	}
	
	/**
	 * 处理得到需要显示的开屏页
	 */
	public SplashAd currentSplash(){
		
		// Installed packages are removed from both splash lists at the same index. This relies on
		// splash being at least as long as splashItems.
		if(splashItems != null && splashItems.size() > 0){
			int size = splashItems.size();
			List<Integer> installed = new ArrayList<Integer>();
			//过滤
			for(int i=0;i<size;i++){
				String pkg = splashItems.get(i).packageName;
				ApplicationInfo info = null;
				try {
					info = getApplicationContext().getPackageManager().getApplicationInfo(pkg, 0);
				} catch (Exception e) {
				}
				if(info != null){
					installed.add(Integer.valueOf(i));
				}
			}
			// 倒序删除，避免下标偏移
			for(int i=installed.size()-1;i>=0;i--){
				int index = installed.get(i).intValue();
				splashItems.remove(index);
				splash.remove(index);
			}
			
			int size1 = splashItems.size();
			// weightItems holds running totals. For weights 2 and 3 it is {2, 5}, total is 5 and w
			// falls in 0..4. The values w = 0..2 pick splash 0 through the first test, and w = 3
			// or 4 fall in (2, 5] and pick splash 1.
			int[] weightItems = new int[size1];
			int total = 0;
			for(int i=0;i<size1;i++){
				total += splashItems.get(i).weight;
				weightItems[i] = total;
			}

			Random random = new Random();
			// nextInt requires total > 0, so there is no splash if every item was filtered out or
			// all weights are zero.
			if(total <= 0) return null;
			int w = random.nextInt(total);
			
			for(int i=0;i<size1;i++){
				if(i == 0 && w <= splashItems.get(i).weight){
					return splash.get(i);
				}
				
				if(i < size1 - 1 && w > weightItems[i] && w <= weightItems[i+1]){
					return splash.get(i + 1);
				}
			}
			
			// If no band matches, an entry is taken uniformly at random. It is returned only when
			// its package is not "empty" and its keywords are set; otherwise the method returns
			// null.
			int s = random.nextInt(size1);
			SplashAd  ad = splash.get(s);
			if("empty".equals(ad.packageName)){
				return null;
			}
			if(ad.keywords != null){
				return ad;
			}
		}
		return null;
	}
	
	/**
	 * Canonical paths resolve "." and "..", so a stored name such as "../shared_prefs/a.xml" or
	 * one that points at the files dir itself returns null. Only files strictly inside the files
	 * dir come back.
	 */
	private File filesDirChild(String name) throws IOException {
		File base = getFilesDir().getCanonicalFile();
		File f = new File(base, name).getCanonicalFile();
		if(!f.getPath().startsWith(base.getPath() + File.separator)){
			return null;
		}
		return f;
	}
	
	public void deleteZip(){
		// delete is false until the online callback sees a new server version, so before that the
		// recorded files are never removed here.
		if(delete){
			String fileNames = getConfiguration().getFileNames();
			if(fileNames != null){
				String []names = fileNames.split(",");
				for (String n : names) {
					try {
						File f = filesDirChild(n);
						if(f != null && f.exists()){
							f.delete();
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	public void downloadResources(String url){
		if(url == null || url.trim().length() == 0) return;
		
		//判断应该用什么文件名
		String name = GameApplication.BITMAPCACHE + File.separator + "img-" + url.hashCode();
		int index = url.lastIndexOf('/');
		if(index > 0){
			String n = url.substring(index + 1);
			name = GameApplication.BITMAPCACHE + File.separator + "img-" + n.hashCode();
		}
		
		//文件存在，不需要再下载了
		if(new File(name).exists()){
			return;
		}
		
		final String path = name;
		submit(new Runnable(){
			public void run() {
				try {
					String filePath = null;
					if(Downloader.getInstance().download(url, path)){
						filePath = path;
					}
					
					if(!TextUtils.isEmpty(filePath)){
						File file = new File(filePath);
						// An empty download is deleted so that the exists check above does not
						// skip the URL on a later call.
						if(file.length() != 0){
							file.renameTo(new File(path));
						}else if(file.exists()){
							file.delete();
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * Each comma-separated code is compared with Locale.getDefault().toString(), such as "en_US",
	 * so a code like "US" or "en" alone never matches. excludeCountries is read only when
	 * countries is empty. This method only sets hidden and never clears it; currentNotification
	 * resets the flags before each call.
	 */
	public void filterCountriesPush(){
		synchronized (pushItems) {
			for (AdItem pushitem : pushItems) {
				if(!pushitem.hidden){
					if(!TextUtils.isEmpty(pushitem.countries)){
						String[] codes = pushitem.countries.split(",");
						String locale = Locale.getDefault().toString();
						boolean missing = true;
						for(String s:codes){
							if(!TextUtils.isEmpty(s) && s.equalsIgnoreCase(locale)){
								missing = false;
							}
						}
						if(missing){
							pushitem.hidden = true;
						}
					}else if(!TextUtils.isEmpty(pushitem.excludeCountries)){
						String[] codes = pushitem.excludeCountries.split(",");
						String locale = Locale.getDefault().toString();
						boolean matched = false;
						for(String s:codes){
							if(!TextUtils.isEmpty(s) && s.equalsIgnoreCase(locale)){
								matched = true;
							}
						}
						if(matched){
							pushitem.hidden = true;
						}
					}
				}
				
			}
		}
		
		synchronized (push) {
			for (PushItem pushItem : push) {
				if(!pushItem.hidden){
					if(!TextUtils.isEmpty(pushItem.countries)){
						String[] codes = pushItem.countries.split(",");
						String locale = Locale.getDefault().toString();
						boolean matched = false;
						for(String s:codes){
							if(!TextUtils.isEmpty(s) && s.equalsIgnoreCase(locale)){
								matched = true;
							}
						}
						if(!matched){
							pushItem.hidden = true;
						}
					}else if(!TextUtils.isEmpty(pushItem.excludeCountries)){
						String[] codes = pushItem.excludeCountries.split(",");
						String locale = Locale.getDefault().toString();
						boolean matched = false;
						for(String s:codes){
							if(!TextUtils.isEmpty(s) && s.equalsIgnoreCase(locale)){
								matched = true;
							}
						}
						if(matched){
							pushItem.hidden = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same locale rules as filterCountriesPush, but removes entries instead of hiding
	 * them. Each list is filtered on its own, using the countries fields that parseZipDir copied
	 * from the item to its ad.
	 */
	public void filterCountriesSplash(){
		synchronized (splashItems) {
			Iterator<AdItem> iter1 = splashItems.iterator();
			while(iter1.hasNext()){
				AdItem item = iter1.next();
				boolean clear = false;
				if(!TextUtils.isEmpty(item.countries)){
					String[] codes = item.countries.split(",");
					String locale = Locale.getDefault().toString();
					boolean missing = true;
					for(String s:codes){
						if(!TextUtils.isEmpty(s) && s.equalsIgnoreCase(locale)){
							missing = false;
						}
					}
					if(missing){
						clear = true;
					}
				}else if(!TextUtils.isEmpty(item.excludeCountries)){
					String[] codes = item.excludeCountries.split(",");
					String locale = Locale.getDefault().toString();
					boolean matched = false;
					for(String s:codes){
						if(!TextUtils.isEmpty(s) && s.equalsIgnoreCase(locale)){
							matched = true;
						}
					}
					if(matched){
						clear = true;
					}
				}
				
				if(clear){
					iter1.remove();
				}
			}
		}
		
		synchronized (splash) {
			Iterator<SplashAd> iter2 = splash.iterator();
			while(iter2.hasNext()){
				SplashAd ad = iter2.next();
				
				boolean clear = false;
				if(!TextUtils.isEmpty(ad.countries)){
					String[] codes = ad.countries.split(",");
					String locale = Locale.getDefault().toString();
					boolean missing = true;
					for(String s:codes){
						if(!TextUtils.isEmpty(s) && s.equalsIgnoreCase(locale)){
							missing = false;
						}
					}
					if(missing){
						clear = true;
					}
				}else if(!TextUtils.isEmpty(ad.excludeCountries)){
					String[] codes = ad.excludeCountries.split(",");
					String locale = Locale.getDefault().toString();
					boolean matched = false;
					for(String s:codes){
						if(!TextUtils.isEmpty(s) && s.equalsIgnoreCase(locale)){
							matched = true;
						}
					}
					if(matched){
						clear = true;
					}
				}
				
				if(clear){
					iter2.remove();
				}
			}
		}
	}
	
	/**
	 * 获取banner广告参数
	 */
	public Map<String, String> getBannerParams(){
		// bannerSetting comes from cn_b_ctrl's "set" in initUmeng. "0" always uses banner_ctrl,
		// and "2" uses cn_b_ctrl only in China. Any other value uses cn_b_ctrl only in China when
		// the app is not from Google Play.
		Map<String, String> bmap;
		if(AdConfig.bannerSetting.equalsIgnoreCase("0")){
			bmap = AdUtils.loadParams(this, "banner_ctrl");
		}else if(AdConfig.bannerSetting.equalsIgnoreCase("2")){
			if(RegionDetector.getInstance().isChina()){
				bmap = AdUtils.loadParams(this, "cn_b_ctrl");
			}else{
				bmap = AdUtils.loadParams(this, "banner_ctrl");
			}
		}else{
			if(RegionDetector.getInstance().isGooglePlay() || !RegionDetector.getInstance().isChina()){
				bmap = AdUtils.loadParams(this, "banner_ctrl");
			}else{
				bmap = AdUtils.loadParams(this, "cn_b_ctrl");
			}
		}
		
		return bmap;
	}
	
	public ServerConfig getConfiguration(){
		return configuration;
	}
	
	/**
	 * 获取游戏广告参数
	 */
	public Map<String, String> getGameAdParams(){
		// Chooses between ngs_ctrl and cn_ngs_ctrl by gameAdSetting, with the same three cases as
		// getBannerParams.
		Map<String, String> gmap;
		if(AdConfig.gameAdSetting.equalsIgnoreCase("0")){
			gmap = AdUtils.loadParams(this, "ngs_ctrl");
		}else if(AdConfig.gameAdSetting.equalsIgnoreCase("2")){
			if(RegionDetector.getInstance().isChina()){
				gmap = AdUtils.loadParams(this, "cn_ngs_ctrl");
			}else{
				gmap = AdUtils.loadParams(this, "ngs_ctrl");
			}
		}else{
			if(RegionDetector.getInstance().isGooglePlay() || !RegionDetector.getInstance().isChina()){
				gmap = AdUtils.loadParams(this, "ngs_ctrl");
			}else{
				gmap = AdUtils.loadParams(this, "cn_ngs_ctrl");
			}
		}
		return gmap;
	}
	
	public String getJsonString(String pathname){
		if(TextUtils.isEmpty(pathname)){
			return "";
		}
		File file = getFileStreamPath(pathname);
		if(file != null){
			try {
				// Lines are appended without separators, which is harmless for JSON text. An empty
				// name or any read failure gives "".
				Scanner scanner = new Scanner(file,"UTF-8");
				StringBuilder builder = new StringBuilder();
				while(scanner.hasNextLine()){
					builder.append(scanner.nextLine());
				}
				
				scanner.close();
				return builder.toString();
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	/**
	 * 根据packageName 获取开屏页
	 */
	public SplashAd getSplash(String packageName){
		if(splash != null && splash.size() > 0){
			// Returns the first entry with that package name. The list is iterated without holding
			// its lock.
			for(SplashAd ad : splash){
				if(ad.packageName.equals(packageName)){
					return ad;
				}
			}
		}
		return null;
	}
	
	public boolean haveSplash(){
		return splashItems != null && splashItems.size() > 0;
	}
	
	/**
	 * 初始化本地图片数据
	 */
	public void initLocalFiles(){
		// If any recorded file is missing, the stored archive is treated as incomplete. The files
		// that are still present are deleted and the archive is downloaded again; otherwise
		// config.json is parsed from the existing files.
		String fileNames = getConfiguration().getFileNames();
		boolean isNew = false;
		// With no recorded names, isNew stays false and config.json is parsed directly.
		if(fileNames != null){
			String []names = fileNames.split(",");
			for(String n : names){
				try {
					File file = filesDirChild(n);
					if(file != null && !file.exists()){
						isNew = true;
					}
				} catch (Exception e) {
				}
			}
		}
		if(isNew){
			//删除已记录的文件
			if(fileNames != null){
				String []names = fileNames.split(",");
				for (String n : names) {
					try {
						File f = filesDirChild(n);
						if(f != null && f.exists()){
							f.delete();
						}
					} catch (Exception e) {
					}
				}
			}
			autoDownZip();
		}else{
			parseZipDir("config.json", false);
		}
	}

	/**
	 * Umeng
	 */
	public synchronized void initUmeng(Application application){
		
		Map<String, String> native_ctrl = AdUtils.loadParams(application, "native_ctrl");
		if(native_ctrl != null && native_ctrl.size() > 0 && native_ctrl.get("facebookSize") != null){
			String facebookSize = native_ctrl.get("facebookSize");
			try {
				AdConfig.facebookSize = Integer.parseInt(facebookSize);
			} catch (Exception e) {
			}
		}
		
		Map<String, String> ad_ctrl = AdUtils.loadParams(application, "ad_ctrl");
		if(ad_ctrl != null && ad_ctrl.size() > 0){
			if(ad_ctrl.get("tag") != null){
				String tags = ad_ctrl.get("tag");
				AdConfig.tags = TextUtils.split(tags.trim(), ",");
			}
			
			if(ad_ctrl.get("ad_delay") != null) {
				String delayMillis = ad_ctrl.get("ad_delay");
				try {
					// ad_delay is given in seconds, so "3" becomes 3000 ms. A non-numeric value
					// leaves the previous delay unchanged.
					AdConfig.adDelayMillis = Integer.parseInt(delayMillis) * 1000;
				} catch (Exception e) {
				}
			}

			if(ad_ctrl.get("stickeez") != null) {
				String stickeez = ad_ctrl.get("stickeez");
				try {
					AdConfig.stickeezEnabled = "on".equalsIgnoreCase(stickeez);
				} catch (Exception e) {
				}
			}
		}
		
		try {
			Map<String, String> cn_ad_ids = AdUtils.loadParams(application, "cn_ad_ids");
			initAdID(cn_ad_ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Map<String, String> ad_ids = AdUtils.loadParams(application, "ad_ids");
			initAdID(ad_ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String, String> op_ctrl = AdUtils.loadParams(application, "op_ctrl");
		if(op_ctrl != null && op_ctrl.size() > 0){
			if(!TextUtils.isEmpty(op_ctrl.get("mybanner"))) AdConfig.myBanner = op_ctrl.get("mybanner");
			if(!TextUtils.isEmpty(op_ctrl.get("exit"))) AdConfig.exitAd = op_ctrl.get("exit");
		}

		Map<String, String> cn_b_ctrl = AdUtils.loadParams(application, "cn_b_ctrl");
		if(cn_b_ctrl != null && cn_b_ctrl.size() > 0){
			if(!TextUtils.isEmpty(cn_b_ctrl.get("set"))) AdConfig.bannerSetting = cn_b_ctrl.get("set");
		}
		
		Map<String, String> cn_ngs_ctrl = AdUtils.loadParams(application, "cn_ngs_ctrl");
		if(cn_ngs_ctrl != null && cn_ngs_ctrl.size() > 0){
			if(!TextUtils.isEmpty(cn_ngs_ctrl.get("set"))) AdConfig.gameAdSetting = cn_ngs_ctrl.get("set");
		}
		
		Map<String, String> banner_ids = AdUtils.loadParams(application, "banner_ids");
		if(banner_ids != null && banner_ids.size() > 0){
			if(!TextUtils.isEmpty(banner_ids.get("admob"))) AdConfig.bannerIds = banner_ids.get("admob").split(",");
		}
		
		Map<String, String> ngs_ids = AdUtils.loadParams(application, "ngs_ids");
		if(ngs_ids != null && ngs_ids.size() > 0){
			if(!TextUtils.isEmpty(ngs_ids.get("admob"))) AdConfig.gameAdIds = ngs_ids.get("admob").split(",");
		}
		
		Map<String, String> family_ctrl = AdUtils.loadParams(application, "family_ctrl");
		if(family_ctrl != null && family_ctrl.size() > 0){
			// The language comes from the resources' locale, for example "en", and both family
			// checks below are substring tests on lower-cased text. For launch_country "en,fr" the
			// check finds "en", so familyLaunchHidden is left unchanged.
			Locale loc = MainApplication.getInstance().getResources().getConfiguration().locale;
			String language = loc.getLanguage();

			String launch = family_ctrl.get("launch_country");
			// familyLaunchHidden is only ever set to true while family_ctrl is present, so once
			// hidden it stays hidden until family_ctrl is missing on a later call, which also
			// keeps it true.
			if(TextUtils.isEmpty(launch)){
				AdConfig.familyLaunchHidden = true;
			}else if(!launch.toLowerCase().contains(language.toLowerCase())){
				AdConfig.familyLaunchHidden = true;
			}

			String exe = family_ctrl.get("exe");
			//1.进入线上设置 并且country没有值，就不显示
			//2.不进入线上则一直显示
			if("1".equals(exe)) {
				String country = family_ctrl.get("country");
				if (TextUtils.isEmpty(country)) {
					AdConfig.familyCountryHidden = true;
				} else if (country.toLowerCase().contains(language.toLowerCase())) {
					AdConfig.familyCountryHidden = true;
				}
			} else {
				AdConfig.familyCountryHidden = false;
			}
		}else{
			AdConfig.familyCountryHidden = false;
			AdConfig.familyLaunchHidden = true;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DebugLog.log("start init ... ", "base");
		
		// init must come first because initItems and the filters use the lists. The configuration
		// must exist before initItems reads its stored version.
		init();
		
		configuration = new ServerConfig(getApplicationContext());
		
		Map<String, String> debug = AdUtils.loadParams(this, "debug");
		// Logging is enabled only when the debug parameter is exactly "ON".
		if(debug != null && "ON".equals(debug.get("debug"))){
			DebugLog.enable();
		}
		
		//初始化items
		initItems();
		
		//在线参数更新后重新加载配置
		UMGameAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			
			@Override
			public void onDataReceived(JSONObject data) {
				
				// Every online-parameter update re-applies all ad settings before the version
				// check.
				initUmeng(GameApplication.getInstance());

				boolean update = false;
				
				String now = getConfiguration().getVersion();
				String newVersion = getNewZipVersion();
				// A server version that differs from the stored one sets delete, so the download
				// that follows may remove the previous archive's files.
				if(newVersion != null && !newVersion.equals(now)){
					update = true;
					delete = true;
				}
				
				if(update){
					autoDownZip();
				}
				// When ads are enabled and a handler is registered, message 121 is sent to
				// AdState.handler after each update.
				if(AdConfig.enabled && AdState.handler != null){
					try {
						AdState.handler.sendEmptyMessage(121);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		try {
			// Android does not call onTerminate on production devices, so the pool normally lives
			// as long as the process.
			executors.shutdown();
		} catch (Exception e) {
		}
	}
	/**
	 * Work is split into two tasks: the first parses config.json and reads op_ctrl's launch value,
	 * and the second rebuilds the splash, more-apps and push lists from it.
	 */
	public void parseZipDir(final String fileName,final boolean update){
		
		submit(new Runnable(){
			public void run() {
				
				String jsonString = getJsonString(fileName);
				final AdListParser adListParser = new AdListParser(jsonString);
				adListParser.parse();
				
				Map<String, String> map = AdUtils.loadParams(MainApplication.this, "op_ctrl");
				if(map != null && map.size() > 0){
					if(map.get("launch") != null) {
						AdConfig.launchAd = map.get("launch");
					}
				}
				
				submit(new Runnable(){
					public void run() {
						splashItems.clear();
						splashItems.addAll(adListParser.getSplashItems());
						
						splash.clear();
						// Each splash config is parsed and appended to splash in the same order as
						// splashItems. An entry whose config is missing or unparsable is dropped from
						// both lists.
						int size = splashItems.size();
						for(int i=0;i<size;i++){
							try {
								AdItem item = splashItems.get(i);
								String jsonString1= getJsonString(item.configUrl) ;
								SplashParser parser = new SplashParser(jsonString1);
								parser.parse();
								SplashAd ad = parser.getSplashAd();
								if(ad != null){
									// A null ad makes the next line throw, so the catch removes
									// that entry. i-- and size-- keep the loop on the entry that
									// moved into slot i.
									item.packageName = ad.packageName;
									item.keywords = ad.keywords;
								}

								// 用于过滤投放的国家地区使用
								ad.countries = item.countries;
								ad.excludeCountries = item.excludeCountries;

								//下载图片资源
								if(!TextUtils.isEmpty(ad.imageUrl) && ad.imageUrl.startsWith("http://")){
									downloadResources(ad.imageUrl);
								}
								splash.add(ad);
							} catch (Exception e) {
								splashItems.remove(i--);
								size--;
							}
						}
						
						// Sorting needs the keywords copied just above. Install and country
						// filtering run after sorting, and splashReady is set only when all of
						// them are done.
						sortSplash();
						
						filterInstallPackages(0);
						
						// 过滤不符合条件的露出
						filterCountriesSplash();
						
						AdConfig.splashReady = true;
						
						//开始解析出 More Apps 的信息
						if(!TextUtils.isEmpty(AdConfig.moreAppsUrl)){
							// The more-apps file name is the last segment of moreAppsUrl, for
							// example "apps.json" for ".../list/apps.json". "apps.more" is used
							// only when the URL has no '/'.
							String pathname = "apps.more";
							int index = AdConfig.moreAppsUrl.lastIndexOf("/");
							if(index >= 0){
								pathname = AdConfig.moreAppsUrl.substring(index + 1);
							}
							
							String data = getJsonString(pathname);
							GameListParser helper = new GameListParser(data);
							helper.parse();
							
							gameItems.clear();
							gameItems.addAll(helper.getGameItems());
							
							int size2 = gameItems.size();
							for(int i=0;i<size2 ;i++){
								GameItem item = gameItems.get(i);
								if(!TextUtils.isEmpty(item.imageUrl) && item.imageUrl.startsWith("http://")){
									downloadResources(item.imageUrl);
								}
							}
							
							if(getApplicationContext() instanceof GameApplication){
								((GameApplication)getApplicationContext()).initAppData(data);
							}
						}
						
						pushItems.clear();
						pushItems.addAll(adListParser.getPushItems());
						
						push.clear();
						// Built like the splash lists: a missing or unparsable push config drops
						// the entry from both lists, keeping them in the same order.
						int size1 = pushItems.size();
						for(int i=0;i<size1;i++){
							try {
								AdItem item = pushItems.get(i);
								String json = getJsonString(item.configUrl);
								PushParser parser = new PushParser(json);
								parser.parse();
								PushItem ad = parser.getPushItem();
								
								if(ad != null){
									item.packageName = ad.packageName;
									item.keywords = ad.keywords;
								}
								
								// 用于过滤投放的国家地区使用
								ad.countries = item.countries;
								ad.excludeCountries = item.excludeCountries;
								
								//下载图片资源
								if(!TextUtils.isEmpty(ad.url) && ad.url.startsWith("http://")){
									downloadResources(ad.url);
								}
								push.add(ad);
							} catch (Exception e) {
								pushItems.remove(i--);
								size1--;
							}
						}
					}
				});
			}
		});
		
	}
	
	public void sortSplash(){
		if(AdConfig.tags != null && AdConfig.tags.length > 0){
			// Each pass over the tags rescores every item with hit and multiplies its weight by
			// score + 1. lastWeight holds the value from before that pass's multiplication. Null
			// keywords make hit return 0, so the weight is unchanged.
			for(int i=0;i<AdConfig.tags.length;i++){
				for(int j=0;j<splashItems.size();j++){
					AdItem adItem = splashItems.get(j);
					adItem.score = hit(AdConfig.tags, adItem.keywords);
					splash.get(j).score = adItem.score;
					
					adItem.lastWeight = adItem.weight;
					adItem.weight = (adItem.score + 1)*adItem.weight;
				}
			}
			// Both lists are sorted by score, highest first. Collections.sort is stable and both
			// lists carry the same score sequence, so they stay in matching order, and equal
			// scores keep their parsed order.
			Collections.sort(splashItems,new Comparator<AdItem>(){
				public int compare(AdItem lhs, AdItem rhs) {
					return -(lhs.score - rhs.score);
				}
			});
			Collections.sort(splash,new Comparator<SplashAd>(){
				public int compare(SplashAd lhs, SplashAd rhs) {
					return -(lhs.score - rhs.score);
				}
			});
			
		}
	}

	public void submit(Runnable r){
		// Tasks run on the shared pool. After onTerminate's shutdown, execute rejects new tasks.
		executors.execute(r);
	}

	/**
	 * Set only by the online callback when it sees a new server version. It gates deleteZip.
	 */
	private boolean delete = false;
}
