/*
 * Reads a theme folder's config.json into a ThemeInfo2, filling its music clips, video tracks,
 * effects, title blocks, AE layer paths, name and frame rate; it also turns BlendEffectObject
 * lists into effect entries. loadTheme reads "ver" and picks one of three layouts: 2 and above use
 * an AE template plus an "rdsetting" block, 1 uses "ae", "piantou", "middle", "end", "music" and
 * "sound", and anything lower uses "theme", "lt", "aet", "piantou", "mid" and "end". Relative file
 * names resolve against themeInfo2.getDirectory(), so that directory must be set before loading.
 * Times in seconds become int milliseconds, and titles are drawn to PNG files in the theme
 * directory while they are parsed.
 */
package com.alvaza.models.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.internal.AEDefaultMedia;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.models.theme.ThemeTitles.AnimationParam;
import com.alvaza.models.theme.ThemeTitles.AnimationsInfo;
import com.alvaza.models.theme.ThemeTitles.TitleInfo;
import com.alvaza.utils.AEFragmentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLoader {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static ThemeLoader instance;
	public final Matrix matrix = new Matrix();
	public static int defaultWidth =  480;
	public static int defaultHeight = 480;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private ThemeLoader() {
	}

	/**
	 * The first call creates the instance; later calls return that same object.
	 */
	public static ThemeLoader getInstance() {
		if (instance == null) {
			instance = new ThemeLoader();
		}
		return instance;
	}


	/**
	 * Returns false only for a null list; an empty list returns true and adds nothing. Each object
	 * becomes one effect whose filter string is its type's enum name, with times turned from
	 * seconds to milliseconds. For example, timelineFrom 1.5 and timelineTo 4.0 give a begin time
	 * of 1500 and a duration of 2500.
	 */
	public boolean addBlendEffects(ThemeInfo2 themeInfo, List<BlendEffectObject> blendEffectObjects) {
		if (blendEffectObjects == null) return false;
		for (BlendEffectObject effectObject : blendEffectObjects) {
			ThemeEffectInfo t = new ThemeEffectInfo();
			String type = effectObject.getEffectObjectType().name();
			t.setFilter(type);
			// The chroma color is copied only for CHROMA objects; other types keep the effect's
			// default.
			if (TextUtils.equals(type, BlendEffectObject.EffectObjectType.CHROMA.name()))
				t.setChromaColor(effectObject.getChromaColor());
			t.setBeginTime((int) (effectObject.getTimelineFrom() * 1000));
			t.setDuration((int) ((effectObject.getTimelineTo() - effectObject.getTimelineFrom()) * 1000));
			// Trim start and end are also converted to milliseconds, each on its own.
			t.setTrim((int) (effectObject.getTrimStart() * 1000), (int) (effectObject.getTrimEnd() * 1000));
			t.setForceSWDecoder(effectObject.isForceSWDecoder());
			// The repeat flag is stored as fromEnd.
			t.setFromEnd(effectObject.isRepeat());
			t.setFilterType(effectObject.getFilterType());
			t.setPath(effectObject.getMediaPath());
			t.setMaskPath(effectObject.getMaskMediaPath());
			themeInfo.getEffectInfos().add(t);
		}
		return true;
	}

	/**
	 * Each entry of the rdsetting "background" array becomes a ThemeVideoInfo that is not a main
	 * track and is drawn as an overlay. optDouble gives NaN for an absent key and casting NaN to
	 * int gives 0, so a missing begintime or duration becomes 0.
	 */
	private static void parseAudioTracks(ThemeInfo2 themeInfo2, JSONArray audio, int version) throws JSONException {
		if (audio == null) return;
		for (int i = 0; i < audio.length(); i++) {
			JSONObject audioJson = audio.getJSONObject(i);
			ThemeVideoInfo video = new ThemeVideoInfo();
			video.setBeginTime((int) (audioJson.optDouble("begintime") * 1000));
			video.setDuration((int) (audioJson.optDouble("duration") * 1000));
			video.setMainTrack(false);
			video.setOverlay(true);
			// "clip" sets the crop mode and is 0 when absent.
			video.setCropMode(audioJson.optInt("clip"));
			String frontVoice = audioJson.optString("music");
			// Music and source paths are set only for non-empty names, so an absent key leaves
			// that field untouched.
			if (!TextUtils.isEmpty(frontVoice)) {
				video.setMusic(new File(themeInfo2.getDirectory(), frontVoice).getAbsolutePath());
			}
			String music = audioJson.optString("src");
			if (!TextUtils.isEmpty(music)) {
				video.setSrc(new File(themeInfo2.getDirectory(), music).getAbsolutePath());
			}
			themeInfo2.getVideoInfos().add(video);
		}
	}

	@Deprecated
	private void parseLegacyTrack(ThemeInfo2 themeInfo, JSONObject pJson) throws JSONException {
		if (pJson != null) {
			ThemeMusicInfo themeMusicInfo = new ThemeMusicInfo();
			themeMusicInfo.setBeginTime((int) (pJson.optDouble("begintime") * 1000));
			themeMusicInfo.setDuration((int) (pJson.optDouble("duration") * 1000));
			themeMusicInfo.setPath(new File(themeInfo.getDirectory(), pJson.getString("src")).getAbsolutePath());
			themeInfo.getMusicInfos().add(themeMusicInfo);
		}
	}

	@Deprecated
	private void parseLegacyVideo(ThemeInfo2 themeInfo, JSONObject pJson) throws JSONException {
		if (pJson != null) {
			ThemeMusicInfo themeMusicInfo = new ThemeMusicInfo();
			themeMusicInfo.setBeginTime((int) (pJson.optDouble("begintime") * 1000));
			themeMusicInfo.setDuration((int) (pJson.optDouble("duration") * 1000));
			themeMusicInfo.setPath(new File(themeInfo.getDirectory(), pJson.getString("fileName")).getAbsolutePath());
			themeInfo.getMusicInfos().add(themeMusicInfo);
		}
	}

	/**
	 * Adds the rdsetting "music" file as a clip with begin time 0 and duration 0; "fileName" is
	 * required and throws when absent.
	 */
	private void parseMusicClip(ThemeInfo2 themeInfo, JSONObject music) throws JSONException {
		if (music == null) return;
		String musicOutPath = new File(themeInfo.getDirectory(), music.getString("fileName"))
				.getAbsolutePath();
		ThemeMusicInfo themeMusicInfo = new ThemeMusicInfo();
		themeMusicInfo.setBeginTime(0);
		themeMusicInfo.setDuration(0);
		themeMusicInfo.setPath(musicOutPath);
		themeInfo.getMusicInfos().add(themeMusicInfo);
	}

	/**
	 * Adds the theme's "sound" file as a clip with begin time 0 and duration -1. An absent or
	 * empty name adds nothing.
	 */
	private void addSoundClip(ThemeInfo2 themeInfo, String sound) throws JSONException {
		if (!TextUtils.isEmpty(sound)) {
			ThemeMusicInfo themeMusicInfo = new ThemeMusicInfo();
			themeMusicInfo.setBeginTime(0);
			themeMusicInfo.setDuration(-1);
			themeMusicInfo.setPath(new File(themeInfo.getDirectory(), sound).getAbsolutePath());
			themeInfo.getMusicInfos().add(themeMusicInfo);
		}
	}

	@Deprecated
	private void parseLegacyBackground(ThemeInfo2 themeInfo, JSONObject pJson) {
		if (pJson == null) {
			return;
		}
		String aeOutTemplateFile = pJson.optString("data");
		if (!TextUtils.isEmpty(aeOutTemplateFile)) {
			themeInfo.setDescription(new File(themeInfo.getDirectory(), aeOutTemplateFile).getAbsolutePath());
		}
		// Entries are turned into absolute paths in array order and replace the current tags.
		JSONArray aeBackgrounds = pJson.optJSONArray("bgArry");
		if (aeBackgrounds != null) {
			ArrayList<String> aeGroup = new ArrayList<>();
			for (int i = 0; i < aeBackgrounds.length(); i++) {
				aeGroup.add(new File(themeInfo.getDirectory(), aeBackgrounds.optString(i)).getAbsolutePath());
			}
			themeInfo.setTags(aeGroup);
		}
	}

	@Deprecated
	private void parseAeBackground(ThemeInfo2 themeInfo, JSONObject pJson) {
		if (pJson == null) {
			return;
		}
		String aeOutTemplateFile = pJson.optString("data");
		if (!TextUtils.isEmpty(aeOutTemplateFile)) {
			themeInfo.setDescription(new File(themeInfo.getDirectory(), aeOutTemplateFile).getAbsolutePath());
		}
		JSONArray aeBackgrounds = pJson.optJSONArray("bgArray");
		if (aeBackgrounds == null) {
			aeBackgrounds = pJson.optJSONArray("aeNoneEdit");
		}
		if (aeBackgrounds != null) {
			ArrayList<String> aeGroup = new ArrayList<>();
			for (int i = 0; i < aeBackgrounds.length(); i++) {
				aeGroup.add(new File(themeInfo.getDirectory(), aeBackgrounds.optString(i)).getAbsolutePath());
			}
			themeInfo.setTags(aeGroup);
		}
	}

	/**
	 * Same as the three-argument form with no ThemeInfo to receive the name.
	 */
	public boolean loadTheme(ThemeInfo2 themeInfo2, String pFolder)
			throws JSONException {
		return loadTheme(themeInfo2, null, pFolder);
	}

	/**
	 * 加载主题
	 *
	 * @param themeInfo2 存储数据
	 * @param pFolder    主题路径
	 */
	public boolean loadTheme(ThemeInfo2 themeInfo2, ThemeInfo themeInfo, String pFolder)
			throws JSONException {
		// config.json is looked up in pFolder, while every file name inside it resolves against
		// themeInfo2.getDirectory().
		File configFile = new File(pFolder, "config.json");
		String configJson = FileUtils.readTxtFile(configFile.getAbsolutePath());
		// An empty or unreadable config returns false before themeInfo2 is touched.
		if (TextUtils.isEmpty(configJson))
			return false;
		JSONObject pJson = new JSONObject(configJson);
		// A config without "ver" gives 0 and takes the oldest layout.
		int mLocalVer = pJson.optInt("ver", 0);
		if (mLocalVer >= 2) {
			themeInfo2.setName(pJson.optString("nm"));
			// Assets are parsed first so loadAeTemplate can match each editable layer to its
			// default media.
			List<AEDefaultMedia> medias = parseAeMedia(themeInfo2.getDirectory(), pJson.optJSONArray("assets"));
			loadAeTemplate(themeInfo2, configFile.getAbsolutePath(), medias);

			JSONObject rdSetting = pJson.optJSONObject("rdsetting");
			if (rdSetting != null) {
				// The frame rate defaults to 30 and is rounded, so 29.97 gives 30 and 25.0 gives
				// 25.
				themeInfo2.setFrameRate((int) Math.round(rdSetting.optDouble("fr", 30.0)));
				// Software decoding is forced only when "swDecode" is exactly 1.
				boolean swDecoder = rdSetting.optInt("swDecode") == 1;

				JSONObject musicObj = rdSetting.optJSONObject("music");
				parseMusicClip(themeInfo2, musicObj);
				JSONObject effectsObj = rdSetting.optJSONObject("effects");
				parseEffects(themeInfo2, effectsObj, mLocalVer, swDecoder);
				JSONArray background = rdSetting.optJSONArray("background");
				// Entries of the "background" array are added as overlay tracks.
				parseAudioTracks(themeInfo2, background, mLocalVer);
			}
		} else if (mLocalVer >= 1) {
			// Version 1 needs a "name" string; without it JSONException ends the load.
			themeInfo2.setName(pJson.getString("name"));
			JSONObject aeJson = pJson.optJSONObject("ae");
			parseAeBackground(themeInfo2, aeJson);
			JSONObject head = pJson.optJSONObject("piantou");
			// The head is parsed before the middle and the tail, so its videos come first in the
			// video list.
			parseVideoAndTitles(themeInfo2, head, true);
			JSONObject body = pJson.optJSONObject("middle");
			parseBackgrounds(themeInfo2, body, mLocalVer);
			JSONObject tail = pJson.optJSONObject("end");
			parseVideoAndTitles(themeInfo2, tail, false);
			JSONObject music = pJson.optJSONObject("music");
			// The version 1 "music" object names its file with "fileName".
			parseLegacyVideo(themeInfo2, music);
			String sound = pJson.optString("sound");
			addSoundClip(themeInfo2, sound);
		} else {
			// The oldest layout needs a "theme" string.
			themeInfo2.setName(pJson.getString("theme"));
			JSONObject lt = pJson.optJSONObject("lt");
			parseLegacyBackground(themeInfo2, lt);
			JSONObject aet = pJson.optJSONObject("aet");
			parseLegacyBackground(themeInfo2, aet);
			JSONObject head = pJson.optJSONObject("piantou");
			parseVideoAndTitles(themeInfo2, head, true);
			JSONObject body = pJson.optJSONObject("mid");
			parseBackgrounds(themeInfo2, body, mLocalVer);
			JSONObject tail = pJson.optJSONObject("end");
			parseVideoAndTitles(themeInfo2, tail, false);
			JSONObject music = pJson.optJSONObject("music");
			parseLegacyTrack(themeInfo2, music);
			String sound = pJson.optString("sound");
			addSoundClip(themeInfo2, sound);
		}
		// The optional ThemeInfo receives a copy of the name only after every section has parsed
		// without throwing.
		if (themeInfo != null) {
			themeInfo.setName(themeInfo2.getName());
		}
		return true;
	}

	/**
	 * 加载 AE 模板信息
	 *
	 * @param themeInfo2 主题信息
	 * @param jsonPath   AE 模板配置文件路径
	 * @param medias     AE 默认媒体信息
	 */
	private void loadAeTemplate(ThemeInfo2 themeInfo2, String jsonPath, List<AEDefaultMedia> medias) {
		// The description becomes the config path before loading, so it keeps that value even when
		// loading the template fails.
		themeInfo2.setDescription(jsonPath);
		try {
			// Both casts need the loaded object to be an AEFragmentInfoImpl; another type throws
			// ClassCastException, which is not caught here.
			AEFragmentInfo aeFragmentInfo = AEFragmentUtils.loadSync(jsonPath);
			((AEFragmentInfoImpl) aeFragmentInfo).classifyLayers();
			List<LayerInfoImpl> layers = ((AEFragmentInfoImpl) aeFragmentInfo).getEditableLayers();
			// With no editable layers the tags are left as they were.
			if (layers == null || layers.size() == 0) {
				return;
			}
			int count = layers.size();
			ArrayList<String> aeGroup = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				AEFragmentInfo.LayerInfo layerInfo = layers.get(i);
				// Layers are resolved one by one and their paths collected in layer order, so tag
				// i is the path of editable layer i.
				if (medias != null) {
					resolveLayerMedia(layerInfo, themeInfo2.getDirectory(), medias);
				}
				// The layer's current path is added even when no media id matched.
				aeGroup.add(layerInfo.getPath());
			}
			themeInfo2.setTags(aeGroup);
		} catch (InvalidArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析图层信息
	 */
	private void resolveLayerMedia(AEFragmentInfo.LayerInfo layerInfo, String themePath, List<AEDefaultMedia> medias) {
		// The first media whose id equals the layer's ref id is used, then the loop stops.
		for (AEDefaultMedia d : medias) {
			if (layerInfo.getRefId().equals(d.getId())) {
				String tpath = d.getPath();
				// For a media path that does not exist, every "images/" is removed and the result
				// is checked again, so <theme>/images/img_0.png falls back to <theme>/img_0.png.
				if (!FileUtils.isExist(tpath) && tpath.contains("images/")) {
					tpath = tpath.replace("images/", "");
				}
				if (FileUtils.isExist(tpath)) {
					layerInfo.setPath(tpath);
				} else {
					// When neither path exists, the layer's name inside the theme directory is
					// used.
					layerInfo.setPath(new File(themePath, layerInfo.getName()).getAbsolutePath());
				}
				break;
			}
		}
	}

	/**
	 * 解析 AE 默认媒体信息
	 *
	 * @param themePath 主题包路径
	 * @param jsonArray AE 模板信息
	 */
	private List<AEDefaultMedia> parseAeMedia(String themePath, JSONArray jsonArray) throws JSONException {
		// Always returns a list, empty when the array is null.
		List<AEDefaultMedia> list = new ArrayList<>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); ++i) {
			JSONObject object = jsonArray.getJSONObject(i);
			AEDefaultMedia media = new AEDefaultMedia(object.optString("id"),
					new File(themePath, object.optString("u") + object.optString("p")).getAbsolutePath());
			// Width and height default to 0 when absent.
			media.setHeight(object.optInt("h"));
			media.setWidth(object.optInt("w"));
			list.add(media);
		}
		return list;
	}


	/**
	 * 解析视频和标题
	 *
	 * @param pJson  要解析的json数据
	 * @param isHead true 为片头，false 为片尾
	 */
	private void parseVideoAndTitles(ThemeInfo2 themeInfo2, JSONObject pJson,
									 boolean isHead) throws JSONException {
		if (pJson == null) return;

		// Collects the video durations plus the titles block duration in milliseconds.
		int timelineMs = 0;
		JSONArray videos = pJson.optJSONArray("video");
		if (videos != null) {
			int count = videos.length();
			for (int i = 0; i < count; i++) {
				JSONObject aniJson = videos.getJSONObject(i);
				ThemeVideoInfo themeVideoInfo = new ThemeVideoInfo();
				// Here begintime, duration, src and music are all required; any missing key
				// throws.
				themeVideoInfo.setBeginTime((int) (aniJson.getDouble("begintime") * 1000));
				themeVideoInfo.setDuration((int) (aniJson.getDouble("duration") * 1000));
				// For example, videos of 2.0 s and 3.5 s plus a 4 s titles block give 9500.
				timelineMs += themeVideoInfo.getDuration();
				themeVideoInfo.setSrc(new File(themeInfo2.getDirectory(), aniJson.getString("src")).getAbsolutePath());
				themeVideoInfo.setMusic(new File(themeInfo2.getDirectory(), aniJson.getString("music")).getAbsolutePath());
				// Head videos are main-track clips; tail videos are not.
				themeVideoInfo.setMainTrack(isHead);
				themeInfo2.getVideoInfos().add(themeVideoInfo);
			}
		}

		JSONArray titles = pJson.optJSONArray("titles");
		// A titles block is created only when the array has at least one entry; its "duration" is
		// then required.
		if (titles != null && titles.length() > 0) {
			ThemeTitles themeTitles = new ThemeTitles();
			themeTitles.setDuration((int) (pJson.getDouble("duration") * 1000));
			// Head titles get a loop count of 0 and tail titles get 2.
			themeTitles.setLoopCount(isHead ? 0 : 2);
			parseTitles(themeInfo2, titles, themeTitles);
			themeInfo2.getTitleInfos().add(themeTitles);
			timelineMs += themeTitles.getDuration();
		}

		// The accumulated time is the head duration (kept as width) for the head section and the
		// tail duration (kept as height) for the tail section.
		if (isHead) {
			themeInfo2.setWidth(timelineMs);
		} else {
			themeInfo2.setHeight(timelineMs);
		}
	}

	/**
	 * Reads the nested "effects" array inside the rdsetting "effects" object and hands it to
	 * parseFilterEffects with the decoder flag.
	 */
	private void parseEffects(ThemeInfo2 themeInfo2, JSONObject pJson, int mLocalVer, boolean swDecoder) throws JSONException {
		if (pJson == null) return;
		JSONArray array = pJson.optJSONArray("effects");
		parseFilterEffects(themeInfo2, array, swDecoder);
	}

	@Deprecated
	private void parseBackgrounds(ThemeInfo2 themeInfo2, JSONObject pJson, int mLocalVer)
			throws JSONException {
		if (pJson == null) {
			return;
		}
		JSONArray videos = pJson.optJSONArray("backgrounds");
		for (int i = 0; videos != null && i < videos.length(); i++) {
			JSONObject aniJson = videos.getJSONObject(i);
			ThemeVideoInfo themeVideoInfo = new ThemeVideoInfo();
			themeVideoInfo.setBeginTime((int) (aniJson.optDouble("begintime") * 1000));
			themeVideoInfo.setDuration((int) (aniJson.optDouble("duration") * 1000));
			themeVideoInfo.setMainTrack(false);
			themeVideoInfo.setOverlay(true);
			themeVideoInfo.setCropMode(aniJson.optInt("clip"));
			String frontVoice = aniJson.optString("music");
			if (!TextUtils.isEmpty(frontVoice)) {
				themeVideoInfo.setMusic(new File(themeInfo2.getDirectory(), frontVoice).getAbsolutePath());
			}
			String music = aniJson.optString("src");
			if (!TextUtils.isEmpty(music)) {
				themeVideoInfo.setSrc(new File(themeInfo2.getDirectory(), music).getAbsolutePath());
			}
			themeInfo2.getVideoInfos().add(themeVideoInfo);
		}
		JSONArray animations = pJson.optJSONArray("animations");
		for (int i = 0; animations != null && i < animations.length(); i++) {
			// optJSONObject gives null for non-object entries, and a null from fromJson adds
			// nothing.
			ThemeAnimation themeAnimation = ThemeAnimation.fromJson(animations.optJSONObject(i));
			if (themeAnimation != null) {
				themeInfo2.getAnimationInfos().add(themeAnimation);
			}
		}
		JSONArray effects = pJson.optJSONArray("effects");
		if (effects != null)
			parseFilters(themeInfo2, effects, mLocalVer);
		// "filter" is read with getString outside the try, so an "acv" object without it throws
		// and ends the load.
		JSONObject encraption = pJson.optJSONObject("acv");
		if (encraption != null) {
			String effectName = encraption.getString("filter");
			if (!TextUtils.isEmpty(effectName)) {
				try {
					// Only a filter named "acv", in any case, becomes an effect. Any failure
					// inside this try drops just this entry and loading continues.
					if ("acv".equalsIgnoreCase(effectName)) {
						ThemeEffectInfo themeEffectInfo = new ThemeEffectInfo();
						themeEffectInfo.setFilter(effectName);
						themeEffectInfo.setBeginTime((int) (encraption.getDouble("begintime") * 1000));
						themeEffectInfo.setDuration((int) (encraption.getDouble("duration") * 1000));
						themeEffectInfo.setPath(new File(themeInfo2.getDirectory(), encraption.getString("src")).getAbsolutePath());
						themeInfo2.getEffectInfos().add(themeEffectInfo);
					}
				} catch (Exception e) {
				}

			}
		}
	}

	private void parseTitles(ThemeInfo2 themeInfo2, JSONArray titles,
					 ThemeTitles themeTitles) throws JSONException {
		// Each title needs title, fontname, fontsize, begintime, duration, x, y, w and h; any
		// missing key throws and ends the load.
		int counttt = titles.length();
		for (int i = 0; i < counttt; i++) {
			TitleInfo title = new TitleInfo();
			JSONObject title_object = titles.getJSONObject(i);
			title.setText(title_object.getString("title"));
			title.setFont(title_object.getString("fontname"),
					title_object.getInt("fontsize"));
			title.setStartTime((int) (title_object.getDouble("begintime") * 1000));
			title.setDuration((int) (title_object.getDouble("duration") * 1000));
			title.setBounds(title_object.getInt("x"),
					title_object.getInt("y"),
					title_object.getInt("w"),
					title_object.getInt("h"), false);
			// 动态生成标题图片
			renderTitleBitmap(new File(themeInfo2.getDirectory()), title);

			// The bitmap is drawn before this point and resets the title's width and height, so
			// the keyframes and sizes below use the rendered size.
			JSONArray animation = title_object.optJSONArray("animations");
			if (animation != null && animation.length() > 0) {
				ArrayList<AnimationsInfo> animations = new ArrayList<AnimationsInfo>();
				for (int j = 0; j < animation.length(); j++) {
					JSONObject animation_object = animation.getJSONObject(j);
					ThemeTitles.AnimationsInfo animationsInfo = new ThemeTitles.AnimationsInfo();
					// A missing begintime gives a start of 0 (NaN cast to int); the end frame is
					// "time" alone, not begintime plus time.
					animationsInfo.setStartFrame((int) (animation_object.optDouble("begintime") * 1000));
					animationsInfo.setEndFrame((int) (animation_object
							.getDouble("time") * 1000));
					// "start" and "end" are both required.
					JSONObject start_object = animation_object
							.getJSONObject("start");
					if (start_object != null) {
						ThemeTitles.AnimationParam animationParam = new ThemeTitles.AnimationParam();
						parseTitleKeyframe(animationParam, start_object,
								title.getWidth(), title.getHeight());
						animationsInfo.setStartParam(animationParam);
					}

					JSONObject end_object = animation_object
							.getJSONObject("end");
					if (end_object != null) {
						ThemeTitles.AnimationParam animationParam = new ThemeTitles.AnimationParam();
						parseTitleKeyframe(animationParam, end_object,
								title.getWidth(), title.getHeight());
						animationsInfo.setEndParam(animationParam);
					}
					// Every animation gets the title's rendered size.
					animationsInfo.setSize(title.getWidth(), title.getHeight());
					animations.add(animationsInfo);
				}
				title.setAnimations(animations);
			}
			themeTitles.addTitle(title);
		}
	}

	/**
	 * 动态生成字幕，不管png还是jpg都生成png格式图片
	 *
	 * @param tempDir   输出目录
	 * @param titleInfo 字幕样式
	 */
	private void renderTitleBitmap(File tempDir, TitleInfo titleInfo) {
		// The file name comes from the text's hashCode plus x and y. Two titles with equal
		// text and equal x and y share one file, and the later render overwrites the earlier
		// one.
		String pngPath = String.format("title_%d_%d_%d.png", titleInfo.getText().hashCode(), titleInfo.getX(), titleInfo.getY());
		// The PNG lands in the theme directory, and its path is stored before writing, so the
		// title points at it even if writing fails.
		File pnFile = new File(tempDir.toString(), pngPath);
		titleInfo.setFilePath(pnFile.getAbsolutePath());
		// An old file with the same name is deleted and rewritten.
		if (pnFile.exists()) {
			pnFile.delete();
		}
		int width = titleInfo.getWidth();
		int height;
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		// Text is always white, with the font size used as the paint's text size.
		textPaint.setTextSize(titleInfo.getFontSize());

		String[] multiTextArr = titleInfo.getText().split("\n");
		for (String aMultiTextArr : multiTextArr) {
			// The width starts at the title's width and only grows to the widest "\n"-separated line,
			// so the layout breaks lines only at explicit newlines. For example, a width of 200 with
			// lines measuring 150 and 260 gives 260.
			width = Math.max(Math.round(textPaint.measureText(aMultiTextArr)), width);
		}

		// Lines are centered, with spacing multiplier 1.0 and no extra spacing.
		DynamicLayout layout = new DynamicLayout(titleInfo.getText(), textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
		// The height is the laid-out text height, not the title's given height.
		height = layout.getHeight();

		// Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0.
		Bitmap pngBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas pnCanvas = new Canvas(pngBitmap);
		// Clears the bitmap to fully transparent before drawing the text.
		pnCanvas.drawColor(0x00, PorterDuff.Mode.CLEAR);
		layout.draw(pnCanvas);
		// The size is replaced with the bitmap's measured width and height, while x and y
		// are kept as given.
		titleInfo.setBounds(titleInfo.getX(), titleInfo.getY(), width, height, false);

		// Keeps any attached animations in step with the bitmap's size.
		if (titleInfo.getAnimations() != null && titleInfo.getAnimations().size() > 0) {
			for (AnimationsInfo animationsInfo : titleInfo.getAnimations()) {
				animationsInfo.setSize(width, height);
			}
		}
		try (FileOutputStream fos = new FileOutputStream(pnFile)) {
			// PNG is lossless, so Android ignores the quality argument of 0.
			pngBitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Recycling in finally frees the pixels whether or not the write worked; the bitmap
			// must not be used after this.
			pngBitmap.recycle();
		}
	}

	private void parseTitleKeyframe(AnimationParam animationParam,
									JSONObject keyframeParams, int defaultW, int defaultH)
			throws JSONException {
		// All six keys are required. "scale" is stored in speed, and "w" and "h" are also used as
		// the pivot.
		animationParam.speed = keyframeParams.getInt("scale");
		animationParam.alpha = keyframeParams.getInt("alpha");
		animationParam.x = keyframeParams.getInt("x");
		animationParam.y = keyframeParams.getInt("y");
		animationParam.pivotX = keyframeParams.getInt("w");
		animationParam.pivotY = keyframeParams.getInt("h");
		// The width and height never fall below the title's width and height, but the pivot
		// keeps the raw keyframe size. For example, w = 100 with a title width of 160 gives width
		// 160 and pivotX 100.
		animationParam.width = Math.max(keyframeParams.getInt("w"), defaultW);
		animationParam.height = Math.max(keyframeParams.getInt("h"), defaultH);
	}

	/**
	 * Parses the version 2 effect list. A missing "filter" throws out of the loop; entries with an
	 * empty filter are skipped. Other JSON failures inside the try drop only that entry.
	 */
	private void parseFilterEffects(ThemeInfo2 themeInfo2, JSONArray pJson,
										   boolean swDecoder) throws JSONException {
		if (pJson == null) return;
		int counttt = pJson.length();
		for (int m = 0; m < counttt; m++) {
			JSONObject filter_object = pJson.getJSONObject(m);
			String effectName = filter_object.getString("filter");
			if (TextUtils.isEmpty(effectName)) {
				continue;
			}
			try {
				ThemeEffectInfo themeEffectInfo = new ThemeEffectInfo();
				themeEffectInfo.setFilter(effectName);
				themeEffectInfo.setForceSWDecoder(swDecoder);
				themeEffectInfo.setBeginTime((int) (filter_object.getDouble("begintime") * 1000));
				double duration = filter_object.getDouble("duration");
				themeEffectInfo.setDuration((int) (duration * 1000));
				themeEffectInfo.setFromEnd(filter_object.optInt("repeat") == 1);
				themeEffectInfo.setFilterType(filter_object.optString("filterType"));
				String mediaPath = filter_object.optString("fileName");
				if (!TextUtils.isEmpty(mediaPath)) {
					File mediaFile = new File(themeInfo2.getDirectory(), mediaPath);
					// 未配置时长时取媒体文件本身的时长
					if (duration <= 0) {
						double time = BaseVirtual.getMediaInfo(mediaFile.getAbsolutePath(), null);
						if (time > 0) {
							themeEffectInfo.setDuration((int) (time * 1000));
						}
					}
					themeEffectInfo.setPath(mediaFile.getAbsolutePath());
				}
				// "png" effects need "images" and "imageName", so a missing one drops the entry.
				// "lastRepeat" sets fade-in and "repeattoimage" sets fade-out, each -1 when
				// absent.
				if ("png".equalsIgnoreCase(effectName)) {
					themeEffectInfo.setFrameCount(filter_object.getInt("images"));
					themeEffectInfo.setPrefix(filter_object.getString("imageName"));

					themeEffectInfo.setFadeIn(filter_object.optInt("lastRepeat", -1));
					themeEffectInfo.setFadeOut(filter_object.optInt("repeattoimage", -1));
				} else if ("screen".equalsIgnoreCase(effectName)) {
					themeEffectInfo.setFrameCount(filter_object.optInt("images"));
					themeEffectInfo.setPrefix(filter_object.optString("imageName"));
				}
				themeInfo2.getEffectInfos().add(themeEffectInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the filter list of the older layouts. Version 1 takes the media from "fileName"; the
	 * oldest format takes the path from "path" and the mask from "src".
	 */
	private void parseFilters(ThemeInfo2 themeInfo2, JSONArray pJson, int mLocalVer)
			throws JSONException {
		for (int m = 0; pJson != null && m < pJson.length(); m++) {
			JSONObject filter_object = pJson.getJSONObject(m);
			String effectName = filter_object.getString("filter");
			if (TextUtils.isEmpty(effectName)) {
				continue;
			}
			try {
				ThemeEffectInfo themeEffectInfo = new ThemeEffectInfo();
				themeEffectInfo.setFilter(effectName);
				themeEffectInfo.setBeginTime((int) (filter_object.getDouble("begintime") * 1000));
				// The configured duration is used as given, with no fallback to the media's
				// length.
				themeEffectInfo.setDuration((int) (filter_object.getDouble("duration") * 1000));
				themeEffectInfo.setFromEnd(filter_object.optInt("repeat") == 1);
				themeEffectInfo.setFilterType(filter_object.optString("filterType"));
				if (mLocalVer >= 1) {
					String cacheFileName = filter_object.optString("fileName");
					if (!TextUtils.isEmpty(cacheFileName)) {
						File mediaFile = new File(themeInfo2.getDirectory(), cacheFileName);
						themeEffectInfo.setPath(mediaFile.getAbsolutePath());
					}
				} else {
					String cacheFile = filter_object.optString("path");
					if (!TextUtils.isEmpty(cacheFile)) {
						File mediaFile = new File(themeInfo2.getDirectory(), cacheFile);
						themeEffectInfo.setPath(mediaFile.getAbsolutePath());
					}
					String cacheVideoFile = filter_object.optString("src");
					if (!TextUtils.isEmpty(cacheVideoFile)) {
						File mediaFile = new File(themeInfo2.getDirectory(), cacheVideoFile);
						themeEffectInfo.setMaskPath(mediaFile.getAbsolutePath());
					}
				}

				// Frame count, prefix and fade keys follow the same rules as in
				// parseFilterEffects.
				if ("png".equalsIgnoreCase(effectName)) {
					themeEffectInfo.setFrameCount(filter_object.getInt("images"));
					themeEffectInfo.setPrefix(filter_object.getString("imageName"));

					themeEffectInfo.setFadeIn(filter_object.optInt("lastRepeat", -1));
					themeEffectInfo.setFadeOut(filter_object.optInt("repeattoimage", -1));
				} else if ("screen".equalsIgnoreCase(effectName)) {
					themeEffectInfo.setFrameCount(filter_object.optInt("images"));
					themeEffectInfo.setPrefix(filter_object.optString("imageName"));
				}
				themeInfo2.getEffectInfos().add(themeEffectInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
