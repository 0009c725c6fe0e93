/*
 * Loads the app's school configuration file, builds the REST services and a memory-plus-disk
 * cache, then in its constructor preloads each school's menu list and menu images and downloads
 * each school's ads into GlobalData before installing the school configuration into the
 * application Configuration. Menu lists and images are looked up through the cache, whose loaders
 * try the CMS when the first school's dynamic menu flag is on and otherwise use the JSON config,
 * local assets or resources. The constructor must finish before getRandomAd or getCurrentSchoolId
 * are used, since both depend on the data it installs.
 */
package com.peldano.mutable_shell;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.peldano.Configuration;
import com.peldano.RecdApplication;
import com.peldano.cache.CoreDataCache;
import com.peldano.cache.InMemoryCache;
import com.peldano.cache.PersistentCache;
import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.immutable_core.ImmutableConfigData;
import com.peldano.immutable_core.SerializableBitmap;
import com.peldano.model.CmsMenuList;
import com.peldano.model.Menu;
import com.peldano.model.School;
import com.peldano.model.Schools;
import com.peldano.model.ads.Ad;
import com.peldano.model.ads.Ads;
import com.peldano.retro.CmsDataDownloader;
import com.peldano.retro.RestClient;
import com.peldano.retro.service.ApiService;
import com.peldano.retro.service.NotificationService;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.Util;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.FunctionalToolbox;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CoreDataSupplier {
    private static final String TAG = "CoreDataSupplier";

    /**
     * Default passed to coreDataCache.get for menu lists; getMenuListUsingCache returns it as is,
     * since this three-entry list is never empty.
     */
    private final CmsMenuList defaultMainMenuList;
    /**
     * Checkerboard bitmap passed as the default for every cached menu image.
     */
    private final SerializableBitmap defaultMainMenuImage;

    private Context context;

    private ApiService apiService;
    private NotificationService notificationService;
    private CoreDataCache coreDataCache;

    /**
     * Parsed configuration file; several methods read only its first school, for the CMS URL and
     * the dynamic menu flag.
     */
    private Schools jsonConfig;

    public CoreDataSupplier(Context context) {
        // The defaults are built before the context guard, so they do not depend on the context.
        this.defaultMainMenuList = getDefaultMenuList();
        this.defaultMainMenuImage = new SerializableBitmap(UiToolbox.getCheckerboardBitmap());

        Guard.AssertIsNotNull(context);
        Log.d(TAG, "Constructor - start");
        this.context = context;

        Log.d(TAG, "Reading JSON file");
        this.jsonConfig = Util.readJsonConfigurationFile(context, ConfigToolbox.configFile);

        Log.d(TAG, "Creating REST client");
        // The REST client must exist before the menu preload below, since getMenuList downloads
        // through apiService.
        String baseUrl = getBaseUrl(jsonConfig);
        RestClient restClient = new RestClient(context, baseUrl);
        this.apiService = restClient.getApiService();
        this.notificationService = restClient.getNotificationService();

        Log.d(TAG, "Creating caches");
        InMemoryCache memoryCache = new InMemoryCache();
        PersistentCache persistentCache = new PersistentCache(context, "persistent-cache");
        // Assigned before the preload loops, which read and fill this cache.
        this.coreDataCache = new CoreDataCache(memoryCache, persistentCache);

        //region Load CMS data
        {
            Log.d(TAG, "Get main menu data");
            List<Integer> schoolList = getSchoolIdList();
            // The config must list at least one school.
            Guard.AssertIsTrue(schoolList.size() > 0);
            for (int schoolId : schoolList) {
                Log.d(TAG, "Get main menu data for school: " + schoolId);
                // getMenuListUsingCache only returns Success, so getResult here gets a menu list.
                CmsMenuList mainMenuList = getMenuListUsingCache(schoolId).getResult();
                for (Menu menu : mainMenuList.menu) {
                    Log.d(TAG, "Get main menu image: " + menu.image_identifier);
                    // The image identifier gets a .png suffix, e.g. identifier dropin becomes
                    // dropin.png, which the image methods require.
                    Result<Bitmap> res = getMainMenuImageUsingCache(menu.image_identifier + ".png");
                    Guard.AssertIsTrue(res.isSuccess());
                    Guard.AssertIsTrue(res.getResult() != null);
                }
            }
        }

        Log.d(TAG, "Download ads");
        for (School school : jsonConfig.schools) {
            // A non-numeric school_id makes parseInt throw and aborts construction.
            int schoolId = Integer.parseInt(school.school_id);
            ImmutableConfigData configData;
            {
                // coalesceResult is given a new Ads as its second argument, and the resulting ads
                // list is what gets stored for the school.
                Ads ads = FunctionalToolbox.coalesceResult(CmsDataDownloader.downloadAdsData(this.apiService, schoolId, Util.getAppVersion(context)), new Ads());
                configData = new ImmutableConfigData(schoolId, ads.ads);
            }

            // getRandomAd later reads this per-school entry for the selected school.
            GlobalData.setConfigDataForSchool(schoolId, configData);
        }
        //endregion

        Log.d(TAG, "Setting global data");
        // The checks around this step require the school config to be unloaded before and loaded
        // after setSchoolAppConfigData.
        Guard.AssertIsTrue(!RecdApplication.isSchoolAppConfigDataLoaded());
        SchoolAppConfigData schoolAppConfigData = new SchoolAppConfigData(this.jsonConfig);
        RecdApplication.getConfiguration().setSchoolAppConfigData(schoolAppConfigData);
        Guard.AssertIsTrue(RecdApplication.isSchoolAppConfigDataLoaded());
        Configuration configuration = RecdApplication.getConfiguration();
        Guard.AssertIsNotNull(configuration);
        Guard.AssertIsTrue(configuration.isSchoolAppConfigDataLoaded());
        // Relies on the configuration now having a selected school with a positive id.
        Guard.AssertIsTrue(getCurrentSchoolId() > 0);

        Log.d(TAG, "Constructor - finish");
    }

    public ApiService getApiService() {
        Guard.AssertIsNotNull(this.apiService);
        return this.apiService;
    }

    public NotificationService getNotificationService() {
        Guard.AssertIsNotNull(this.notificationService);
        return this.notificationService;
    }

    /**
     * Only the first school's flag counts, whichever school is selected; true is returned only for
     * a non-null true value.
     */
    public boolean isDynamicAppMenuEnabled() {
        School currentSchool = jsonConfig.schools.get(0);
        // Note: this could be null when the setting is absent, which is treated as disabled.
        if (currentSchool.is_dynamic_app_menu_enabled == null) {
            return false;
        } else {
            if (!currentSchool.is_dynamic_app_menu_enabled) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int getCurrentSchoolId() {
        return Integer.parseInt(RecdApplication.getConfiguration().getSelectedSchool().school_id);
    }

    /**
     * Tries in order: CMS download when the dynamic menu is on, local assets, local resources,
     * then a Failure naming the image.
     */
    public Result<Bitmap> getMainMenuImage(String imageNameWithPngExtension) {
        Guard.AssertIsTrue(imageNameWithPngExtension.endsWith(".png"));

        if (isDynamicAppMenuEnabled()) {
            // The CMS is queried by name without the extension: dropin.png becomes dropin.
            String imageNameWithoutExtension = imageNameWithPngExtension.substring(0, imageNameWithPngExtension.lastIndexOf("."));
            final Result<Bitmap> bitmapResult = CmsDataDownloader.downloadImage(this.apiService, imageNameWithoutExtension);
            if (bitmapResult.isSuccess()) {
                return bitmapResult;
            }
        }

        final Result<Bitmap> bitmapResult = UiToolbox.getMainMenuBitmapFromLocalAssets(context, imageNameWithPngExtension);
        if (bitmapResult.isSuccess()) {
            return bitmapResult;
        } else {
            final Result<Bitmap> resourceBitmapResult = UiToolbox.getMainMenuBitmapFromLocalResources(context, imageNameWithPngExtension);
            if (resourceBitmapResult.isSuccess()) {
                return resourceBitmapResult;
            } else {
                return new Failure<>("Menu image could not be found: " + imageNameWithPngExtension);
            }
        }
    }

    /**
     * Reads key menu-list- plus the id, e.g. menu-list-12, loading through getMenuList with the
     * three-entry list as default.
     */
    public Result<CmsMenuList> getMenuListUsingCache(int schoolId) {
        Guard.AssertIsTrue(schoolId > 0);

        CmsMenuList cmsMenuList = (CmsMenuList) coreDataCache.get("menu-list-" + schoolId, () -> {
                    return transformToResultSerializable(getMenuList(schoolId));
                },
                defaultMainMenuList,
                30, 60);
        // An empty cached list falls back to this school's menu from the JSON config, with
        // disabled items removed.
        if (cmsMenuList.menu.size() > 0) {
            return new Success<>(cmsMenuList);
        } else {
            return new Success<>(filterOutDisabledMenuItems(getJsonConfigSchoolMenuList(schoolId)));
        }
    }

    public Result<Bitmap> getMainMenuImageUsingCache(String imageNameWithPngExtension) {
        Guard.AssertIsTrue(imageNameWithPngExtension.endsWith(".png"));

        // With the dynamic menu off, images come straight from the device and the cache is
        // bypassed.
        if (!isDynamicAppMenuEnabled()) {
            Bitmap bitmap = UiToolbox.getMainMenuBitmapFromDevice(this.context, imageNameWithPngExtension);
            return new Success<>(bitmap);
        }

        // Key is formatted from main-menu-image- plus the file name, with the checkerboard bitmap
        // passed as the default.
        final SerializableBitmap serializableBitmap = (SerializableBitmap)coreDataCache.get(CoreDataCache.formatKey("main-menu-image-" + imageNameWithPngExtension), () -> {
            return transformToResultSerializableBitmap(getMainMenuImage(imageNameWithPngExtension));
        },this.defaultMainMenuImage,  1800, 86400);

        return new Success<>(serializableBitmap.getBitmap());
    }

    /**
     * Fixed fallback menu of three entries, used as the cache default for menu lists.
     */
    private static CmsMenuList getDefaultMenuList() {
        CmsMenuList cmsMenuList = new CmsMenuList();
        cmsMenuList.menu = new ArrayList<>();
        cmsMenuList.menu.add(new Menu ("Drop-In Rec", "dropin", 1));
        cmsMenuList.menu.add(new Menu("ID Barcode", "barcode", 16));
        cmsMenuList.menu.add(new Menu("Facility Info", "facilityinfo", 9));
        return cmsMenuList;
    }

    /**
     * Returns the filtered CMS menu when the dynamic menu is on and the download succeeds;
     * otherwise the filtered JSON config menu. Always a Success.
     */
    public Result<CmsMenuList> getMenuList(int schoolId) {
        Guard.AssertIsTrue(schoolId > 0);

        if (isDynamicAppMenuEnabled()) {
            final Result<CmsMenuList> menuDataFromWebResult = CmsDataDownloader.downloadMenuData(this.apiService, schoolId);

            if (menuDataFromWebResult.isSuccess()) {
                return new Success<>(filterOutDisabledMenuItems(menuDataFromWebResult.getResult()));
            }
        }


        return new Success<>(filterOutDisabledMenuItems(this.getJsonConfigSchoolMenuList(schoolId)));
    }

    /**
     * Wraps a bitmap into a SerializableBitmap so it fits the cache loader's Serializable result,
     * copying the error message on failure.
     */
    private static Result<Serializable> transformToResultSerializableBitmap(Result<Bitmap> bitmapResult) {
      if(bitmapResult.isSuccess()) {
          return new Success<>(new SerializableBitmap(bitmapResult.getResult()));
      } else {
          return new Failure<>(bitmapResult.getErrorMessage());
      }
    }

    /**
     * Widens the result type to Serializable for the cache loader, keeping the error message on
     * failure.
     */
    private static Result<Serializable> transformToResultSerializable(Result<? extends Serializable> serializableResult) {
        if(serializableResult.isSuccess()) {
            return new Success<>(serializableResult.getResult());
        } else {
            return new Failure<>(serializableResult.getErrorMessage());
        }
    }

    /**
     * Builds a new list without items whose disabled field equals the exact text True; null, true
     * or False keep the item.
     */
    private static CmsMenuList filterOutDisabledMenuItems(CmsMenuList menuList) {
        Guard.AssertIsNotNull(menuList);

        List<Menu> menuListFiltered = new ArrayList<>();
        for(Menu menuItem: menuList.menu) {
            if(menuItem.disabled != null
                    && menuItem.disabled.equals("True"))  {
                continue;
            } else {
                menuListFiltered.add(menuItem);
            }
        }

        CmsMenuList menuListFilteredResult = new CmsMenuList();
        menuListFilteredResult.menu = menuListFiltered;
        return menuListFilteredResult;
    }

    public Schools getJsonConfig() {
        return this.jsonConfig;
    }

    /**
     * Matches by comparing school_id to the id's decimal text, so 12 matches 12 but not 012; no
     * match throws RuntimeException.
     */
    public School getJsonConfigSchool(int schoolId) {
        Guard.AssertIsTrue(schoolId > 0);

        for (School school : getJsonConfig().schools) {
            if (school.school_id.equals(schoolId + "")) {
                return school;
            }
        }

        throw new RuntimeException("No school with ID of " + schoolId + " was found.");
    }

    public CmsMenuList getJsonConfigSchoolMenuList(int schoolId) {
        School currentSchool = getJsonConfigSchool(schoolId);

        CmsMenuList menuList = new CmsMenuList();
        // Shares the school's own list rather than copying it; filterOutDisabledMenuItems builds a
        // new list, so callers going through it leave the config untouched.
        menuList.menu = currentSchool.menu;

        return menuList;
    }

    /**
     * Ids come in config order; parseInt throws on a non-numeric school_id.
     */
    public List<Integer> getSchoolIdList() {
        List<Integer> idList = new ArrayList<>();

        for (School school : this.getJsonConfig().schools) {
            idList.add(Integer.parseInt(school.school_id));
        }

        return idList;
    }

    /**
     * Picks a random ad for the selected school from GlobalData, returning null when that school
     * has no ads.
     */
    public Ad getRandomAd() {
        final Configuration configuration = RecdApplication.getConfiguration();
        Guard.AssertIsNotNull(configuration);
        Guard.AssertIsTrue(configuration.isSchoolAppConfigDataLoaded(), "School data is not yet loaded.");

        int currentSchoolId = getCurrentSchoolId();
        ImmutableConfigData schoolConfigData = GlobalData.getConfigDataForSchool(currentSchoolId);
        Guard.AssertIsNotNull(schoolConfigData);

        List<Ad> ads = schoolConfigData.ads;
        Guard.AssertIsNotNull(ads);

        Ad ad = null;
        if (ads != null && ads.size() > 0) {
            // Index range passed is 0 to size minus one, e.g. 0 to 2 for three ads.
            ad = ads.get(Util.randInt(0, ads.size() - 1));
        }

        return ad;
    }

    private static String getBaseUrl(Schools jsonConfig) {
        final String cmsBaseUrl = jsonConfig.schools.get(0).cms_url;
        Guard.AssertIsTrue(cmsBaseUrl.startsWith("https://"));
        return cmsBaseUrl;
    }

    /**
     * Drops the last four characters, e.g. dropin.png becomes dropin; the name is assumed to end
     * in a four-character extension.
     */
    private static String trimOffExtension(String assetFileName) {
        return assetFileName.substring(0, assetFileName.length() - 4);
    }
}
