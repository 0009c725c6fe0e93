/*
 * Runs two checks against menu download: a trivial Guard assertion, then a live request that
 * fetches menu data through a RestClient's ApiService and asserts that the first menu returned has
 * content. runTestsOnBackgroundThread runs both on a new thread and blocks in join until that
 * thread ends, so callers see the work as synchronous.
 */
package com.privotec;

import android.content.Context;

import com.peldano.model.CmsMenuList;
import com.peldano.model.Menu;
import com.peldano.retro.CmsDataDownloader;
import com.peldano.retro.RestClient;
import com.peldano.retro.service.ApiService;
import com.peldano.util.Guard;
import com.peldano.util.functional.Result;

public class CmsDataDownloader_Test
{
    public static void runTestsOnBackgroundThread( Context context )
    {
        Runnable runnable =
            new Runnable()
            {
                @Override
                public void run()
                {
                    runTests( context );
                }
            };

        try
        {
            // join keeps the caller waiting; a RuntimeException thrown inside run goes to the new
            // thread's uncaught-exception handler, not out of join.
            Thread thread = new Thread(runnable);
            thread.start();
            thread.join();
        }
        catch( InterruptedException e )
        {
            throw new RuntimeException(e);
        }
    }

    public static void runTests( Context context )
    {
        smokeTest( context );
        test_downloadMenuDataFromCms( context );
    }

    public static void smokeTest( Context context )
    {
        Guard.AssertIsTrue( true );
    }

    public static void test_downloadMenuDataFromCms( Context context )
    {
        String FusionUrl = "https://dev.campus-service.example";
        RestClient restClient = new RestClient(context, FusionUrl);
        ApiService service = restClient.getApiService();
        final Result<CmsMenuList> result = CmsDataDownloader.downloadMenuData(service, 63);
        Guard.AssertIsNotNull(result);
        Guard.AssertIsTrue(result.isSuccess());
        CmsMenuList cmsMenuList = result.getResult();
        Guard.AssertIsTrue(cmsMenuList.menu.size() > 0);
        Menu firstMenu = cmsMenuList.menu.get(0);
        // "".equals is false for null, so a null title or identifier also passes; only an exactly
        // empty string fails these checks.
        Guard.AssertIsTrue(!"".equals(firstMenu.title));
        Guard.AssertIsTrue(!"".equals(firstMenu.image_identifier));
    }
}
