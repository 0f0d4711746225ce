/*
 * Static helpers that push updates into screens that are already open. Each helper looks up a
 * tracked instance by class, either a fragment through AppFragmentManager or MainActivity through
 * AppManager, and calls that instance's reload or update method only when it is found. When the
 * target screen isn't tracked, the helper does nothing, so callers can fire these at any time
 * without checking which screens exist.
 */
package com.ralrarix.cus.task;

import com.melvetix.AppFragmentManager;
import com.melvetix.AppManager;
import com.ralrarix.cus.activity.MainActivity;
import com.ralrarix.cus.fragment.AddressFm;
import com.ralrarix.cus.fragment.AddressSwitchFm;
import com.ralrarix.cus.fragment.HomeFm;
import com.ralrarix.cus.fragment.ShopCartFm;
import com.ralrarix.cus.fragment.ShopFm;
import com.ralrarix.cus.model.ProductTypeModel;

public class RefreshTask {

    public static void refreshAddressFm(){
        // The cast relies on getStrackFragment returning an instance of the class it was asked
        // for. A null result means no AddressFm is tracked, and the call is then skipped.
        AddressFm addressFm= (AddressFm) AppFragmentManager.getAppManager().getStrackFragment(AddressFm.class);
        if (addressFm!=null)
            addressFm.loadData();
    }
    public static void refreshAddressSwitchFm(){
        AddressSwitchFm addressSwitchFm= (AddressSwitchFm) AppFragmentManager.getAppManager().getStrackFragment(AddressSwitchFm.class);
        if (addressSwitchFm!=null)
            addressSwitchFm.loadData();
    }
    /**
     * The same title goes to HomeFm and ShopFm, each guarded on its own. If only one of them is
     * tracked, only that one is updated.
     */
    public static void refreshLocationTitle(String title){
        HomeFm homeFm= (HomeFm) AppFragmentManager.getAppManager().getStrackFragment(HomeFm.class);
        if (homeFm!=null)
            homeFm.setLocationTitle(title);
        ShopFm shopFm= (ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
        if (shopFm!=null)
            shopFm.setLocationTitle(title);
    }
    public static void refreshHomeFm(){
        HomeFm homeFm= (HomeFm) AppFragmentManager.getAppManager().getStrackFragment(HomeFm.class);
        if (homeFm!=null)
            homeFm.loadData();
    }
    public static void refreshShopFm(){
        ShopFm shopFm=(ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
        // ShopFm is refreshed through reloadData, not loadData as the other fragments are.
        if (shopFm!=null)
            shopFm.reloadData();
    }
    /**
     * Both HomeFm and ShopFm are told through nearNotService. Each is guarded separately, so a
     * missing one doesn't stop the other.
     */
    public static void nearNoService(){
        HomeFm homeFm= (HomeFm) AppFragmentManager.getAppManager().getStrackFragment(HomeFm.class);
        if (homeFm!=null)
            homeFm.nearNotService();
        ShopFm shopFm=(ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
        if (shopFm!=null)
            shopFm.nearNotService();
    }
    public static void refreshMainActivity(){
        // This looks in the activity stack held by AppManager, not the fragment stack, and has
        // MainActivity call getNearStore.
        MainActivity group= (MainActivity) AppManager.getAppManager().getStrackActivity(MainActivity.class);
        if (group!=null)
            group.getNearStore();
    }

    public static void refreshShopCartFm(){
        ShopCartFm shopCartFm= (ShopCartFm) AppFragmentManager.getAppManager().getStrackFragment(ShopCartFm.class);
        if (shopCartFm!=null)
            shopCartFm.loadData();
    }
    public static void refreshShopCartFmOrderCreateAfter(){
        // This differs from refreshShopCartFm only in calling loadDataOrderAfter instead of
        // loadData.
        ShopCartFm shopCartFm= (ShopCartFm) AppFragmentManager.getAppManager().getStrackFragment(ShopCartFm.class);
        if (shopCartFm!=null)
            shopCartFm.loadDataOrderAfter();
    }

    public static void shoppingCartEmtpy(boolean empty){
        ShopCartFm shopCartFm= (ShopCartFm) AppFragmentManager.getAppManager().getStrackFragment(ShopCartFm.class);
        if (shopCartFm!=null)
            shopCartFm.shoppingCartEmpty(empty);
    }

    /**
     * The tab switch to index 1 and the ShopFm call are guarded separately. The product type is
     * still applied when MainActivity or its tabHost is missing, and it is skipped when ShopFm
     * isn't tracked.
     */
    public static void goShopFm(ProductTypeModel typeModel){
        MainActivity mainActivity=(MainActivity)AppManager.getAppManager().getStrackActivity(MainActivity.class);
        if (mainActivity!=null&&mainActivity.tabHost!=null){
            mainActivity.tabHost.setCurrentTab(1);
        }
        ShopFm shopFm= (ShopFm) AppFragmentManager.getAppManager().getStrackFragment(ShopFm.class);
        if (shopFm!=null)
            shopFm.switchProductType(typeModel);
    }
    /**
     * This does the same tab switch as the overload above but leaves ShopFm's product type
     * unchanged.
     */
    public static void goShopFm(){
        MainActivity mainActivity=(MainActivity)AppManager.getAppManager().getStrackActivity(MainActivity.class);
        if (mainActivity!=null&&mainActivity.tabHost!=null){
            mainActivity.tabHost.setCurrentTab(1);
        }

    }
}
