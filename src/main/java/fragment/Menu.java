/*
 * Builds a grid menu whose tiles depend on the logged-in user's permission list, then turns tile
 * taps into navigation to other fragments. onCreateView reads the user from the arguments and adds
 * one GridItem per granted function, in a fixed order with cycling colours. It then hands parallel
 * text and colour arrays to the adapter. A click is matched to its tile by comparing the tile text
 * with localized strings, permission and sometimes connectivity are checked again, and the
 * container is replaced with the target fragment carrying the same user. A balance check runs a
 * web call on an io thread through a shared Observable and shows the result on the main thread.
 */
package fragment;

import adapter.MenuGridAdapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welrario.Main;
import com.welrario.R;

import entity.Balance;
import entity.GridItem;
import entity.GridItem_List;
import entity.Permission;
import entity.User;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class Menu extends Fragment {
	/**
	 * Inflated root view kept across onCreateView calls, so the grid, adapter and click listener
	 * are built once per fragment instance.
	 */
	View myFragmentView;
	MenuGridAdapter adapter;
	GridView gridView;
	/**
	 * User parcelled in the arguments; CheckPermission and every navigation read it, so it must be
	 * assigned before the first permission check.
	 */
	User user_Entity; 
	MyProgressDialog progress;
	/**
	 * Replaced and filled by BalanceOperation on an io thread, then read by the subscriber's
	 * onNext on the main thread.
	 */
	Balance balance_Entity;
	/**
	 * Each subscribe runs BalanceOperation again on an io scheduler thread, emits its single
	 * Integer result on the main thread, then completes.
	 */
	final Observable BalanceObservable = Observable.create(new Observable.OnSubscribe() {
		@Override
		public void call(Object t) {
			Subscriber subscriber = (Subscriber)t;
			subscriber.onNext(BalanceOperation());
			subscriber.onCompleted();	
		}
	}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

	/**
	 * Returns the status from WebService.CheckBalance, or -1 if anything in the block throws,
	 * since the exception is caught here and never reaches the subscriber's onError. A new Balance
	 * is created on each call, so the subscriber reads only the latest response.
	 */
	private Integer BalanceOperation(){
		int result=-1;
		try {
			balance_Entity = new Balance();
			String appVersion = Utility.getAppVersion(getActivity());
			String lang = Utility.getCurrentLanguage(getActivity());
			result = WebService.CheckBalance(user_Entity.getID(), appVersion, lang, balance_Entity);
		} catch (Exception e) {
		}	
		return result;
	} 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Must come before any CheckPermission call, because that method walks this user's
		// permissions.
		user_Entity= getArguments().getParcelable("user_entity");	
		// The activity's info view is shown while the menu is visible, hidden on any tile click
		// and shown again in onResume.
		getActivity().findViewById(R.id.info).setVisibility(View.VISIBLE);
		GridItem_List objs = new GridItem_List();
		int count =0;
		List<GridItem> mTitles = new ArrayList<GridItem>();
		// Nine colours; count indexes the next one and wraps to 0 after the last index, e.g. after
		// the ninth tile count is 8, equals length-1, and becomes 0, so a tenth tile reuses the
		// first colour.
		String[] mColors = new String[]{"#459dd8", "#b80054", "#852cad", "#3f124c", "#d7c90d", "#4fac1d",
				"#3f124c", "#852cad", "#4fac1d"};
		// Each block below adds its tile only when the permission is granted; the order of the
		// blocks is the order and colour sequence of tiles on the grid.
		if(CheckPermission("8"))
		{
		GridItem manageSalesMenItem = new GridItem();
		manageSalesMenItem.setGridText(getString(R.string.manage_sales_men));
		manageSalesMenItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(manageSalesMenItem);
		}
		if(CheckPermission("9"))
		{
		GridItem stockRequestItem = new GridItem();
		stockRequestItem.setGridText(getString(R.string.stock_request));
		stockRequestItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(stockRequestItem);
		}
		// One sales tile if any of the three function IDs is granted.
		if(CheckPermission("11") || CheckPermission("12") || CheckPermission("13") )
		{
		GridItem salesItem = new GridItem();
		salesItem.setGridText(getString(R.string.sales));
		salesItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(salesItem);
		}
		
		if(CheckPermission("29"))
		{
		GridItem unfinishedOrderItem = new GridItem();
		unfinishedOrderItem.setGridText(getString(R.string.unfinished_order));
		unfinishedOrderItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;		
		mTitles.add(unfinishedOrderItem);
		}	
		// One report tile if any of the five function IDs is granted.
		if(CheckPermission("18") || CheckPermission("27") || CheckPermission("28") || CheckPermission("23") || CheckPermission("32"))
		{
		GridItem reportItem = new GridItem();
		reportItem.setGridText(getString(R.string.report));
		reportItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(reportItem);
		}
		// Both 20 and 21 give the synchronization tile; 20 alone gives the load parameters tile;
		// 21 alone or neither gives no tile here.
		if(CheckPermission("20") && CheckPermission("21"))
		{
		GridItem synchronizationItem = new GridItem();
		synchronizationItem.setGridText(getString(R.string.synchronization));
		synchronizationItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(synchronizationItem);
		}
		else if(CheckPermission("20"))
		{
		GridItem loadParamItem = new GridItem();
		loadParamItem.setGridText(getString(R.string.load_param));
		loadParamItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(loadParamItem);
		}
		// Counts how many of the three balance-related functions are granted: two or three
		// collapse into one combined tile, exactly one gets its own tile, none adds nothing.
		// Example: 22 and 25 granted gives transfer 2 and a single combined tile.
		int transfer=0;
		if(CheckPermission("22"))//balance_request
		transfer++;
		if(CheckPermission("24"))//manage_balance_requests
		transfer++;
		if(CheckPermission("25"))//transfer
		transfer++;
		if(transfer > 1)
		{
		GridItem transfersItem = new GridItem();
		transfersItem.setGridText(getString(R.string.order_releasing_transfer));
		transfersItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(transfersItem);
		}
		else if(transfer==1)
		{
			// When transfer is 1, this chain picks whichever single permission produced that
			// count.
			if(CheckPermission("22"))//balance_request
			{
				GridItem balanceRequestItem = new GridItem();
				balanceRequestItem.setGridText(getString(R.string.balance_request));
				balanceRequestItem.setGridColor(mColors[count]);
				count = count==mColors.length-1 ? 0: count+1;
				mTitles.add(balanceRequestItem);				
			}
			else if(CheckPermission("24"))//manage_balance_requests
			{
				GridItem manageRequestsItem = new GridItem();
				manageRequestsItem.setGridText(getString(R.string.managerequests));
				manageRequestsItem.setGridColor(mColors[count]);
				count = count==mColors.length-1 ? 0: count+1;
				mTitles.add(manageRequestsItem);				
			}
			else if(CheckPermission("25"))//transfer
			{
				GridItem transferItem = new GridItem();
				transferItem.setGridText(getString(R.string.transfer));
				transferItem.setGridColor(mColors[count]);
				count = count==mColors.length-1 ? 0: count+1;
				mTitles.add(transferItem);				
			}
		}
		if(CheckPermission("31"))
		{
		GridItem reprintItem = new GridItem();
		reprintItem.setGridText(getString(R.string.reprint));
		reprintItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(reprintItem);
		}
		if(CheckPermission("26"))
		{
		GridItem blockItem = new GridItem();
		blockItem.setGridText(getString(R.string.block));
		blockItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(blockItem);
		}
		if(CheckPermission("17"))
		{
		GridItem changePasswordItem = new GridItem();
		changePasswordItem.setGridText(getString(R.string.change_password));
		changePasswordItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(changePasswordItem);
		}
		if(CheckPermission("30"))
		{
		GridItem changeDealerPasswordItem = new GridItem();
		changeDealerPasswordItem.setGridText(getString(R.string.change_delar_password));
		changeDealerPasswordItem.setGridColor(mColors[count]);
		count = count==mColors.length-1 ? 0: count+1;
		mTitles.add(changeDealerPasswordItem);
		}

		// GridItem_List turns the items into parallel arrays; index i in both refers to the same
		// tile, which the click handler relies on through position.
		objs.setGridItems(mTitles);
		final String[] tileColors = objs.getItemsColors();
		final String[]tileTexts = objs.getItemsTexts();		

		// On later calls, such as returning from the back stack, the stored view is returned as
		// is; the adapter and listener keep the arrays captured the first time, so the arrays just
		// recomputed are not shown.
		if (myFragmentView == null) {		
			myFragmentView = inflater.inflate(R.layout.menu,container, false);
			adapter = new MenuGridAdapter(getActivity(),tileTexts, tileColors);
			gridView = myFragmentView.findViewById(R.id.gv_Menu);
			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
					// Info view is hidden before any branch runs, including branches that end in a
					// toast or a no-access message.
					getActivity().findViewById(R.id.info).setVisibility(View.INVISIBLE);
					// Dispatch compares the displayed text with localized strings, so tile texts
					// must equal the resource strings exactly; text that matches no branch does
					// nothing.
					if (tileTexts[position].equals(getString(R.string.manage_sales_men))) {
						// Permission is checked again at click time against the current user
						// before connectivity is tested.
						if(CheckPermission("8"))
						{
						if(Utility.isConnected(getActivity()))
						{
							Fragment fragment = new ManageSalesMen_List();
							Bundle args = new Bundle();
							args.putParcelable("user_entity", user_Entity);
							fragment.setArguments(args);
							// Replacing the container and adding to the back stack lets Back
							// return to this menu, where onResume shows the info view again.
							getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
						}
						else
							Utility.showToast(getActivity(),getResources().getString(R.string.alert_need_internet_connection));
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();

					}
					else if (tileTexts[position].equals(getString(R.string.stock_request))) {
						if(CheckPermission("9"))
						{
						if(Utility.isConnected(getActivity()))
						{
							Fragment fragment = new StockRequest();
							Bundle args = new Bundle();
							args.putParcelable("user_entity", user_Entity);
							fragment.setArguments(args);
							getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
						}
						else
							Utility.showToast(getActivity(),getResources().getString(R.string.alert_need_internet_connection));
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();
					}
					else if (tileTexts[position].equals(getString(R.string.sales))) {

						// Sales opens its submenu with no permission or connectivity check in this
						// branch; its tile exists only when one of 11, 12 or 13 is granted.
						Fragment fragment = new SalesMenu();
						Bundle args = new Bundle();
						args.putParcelable("user_entity", user_Entity);
						fragment.setArguments(args);
						getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();

					}
					else if (tileTexts[position].equals(getString(R.string.check_balance))){
						// Requires permission 14 and a connection before the balance observable is
						// started.
						if(CheckPermission("14"))
						{
						if(Utility.isConnected(getActivity()))
							checkBalanceOperation();
						else
							Utility.showToast(getActivity(),getResources().getString(R.string.alert_need_internet_connection));
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();
					} 
					else if (tileTexts[position].equals(getString(R.string.unfinished_order))){
						if(CheckPermission("29"))
						{
						if(Utility.isConnected(getActivity()))
						{
							Fragment fragment = new UnfinishedOrders();
							Bundle args = new Bundle();
							args.putParcelable("user_entity", user_Entity);
							fragment.setArguments(args);
							getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
						}
						else
							Utility.showToast(getActivity(),getResources().getString(R.string.alert_need_internet_connection));
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();
					}
					else if (tileTexts[position].equals(getString(R.string.change_password))){
						if(CheckPermission("17"))
						{
						if(Utility.isConnected(getActivity()))
						{
							Fragment fragment = new ChangePassword();
							Bundle args = new Bundle();
							args.putParcelable("user_entity", user_Entity);
							fragment.setArguments(args);
							getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
						}
						else
							Utility.showToast(getActivity(),getResources().getString(R.string.alert_need_internet_connection));
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();
					}
					else if (tileTexts[position].equals(getString(R.string.report))){

						// Report and synchronization open their submenus without checks here,
						// relying on the conditions used when their tiles were added.
						Fragment fragment = new ReportsMenu();
						Bundle args = new Bundle();
						args.putParcelable("user_entity", user_Entity);
						fragment.setArguments(args);
						getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
					}
					else if (tileTexts[position].equals(getString(R.string.synchronization))){

						Fragment fragment = new SynchronizationMenu();
						Bundle args = new Bundle();
						args.putParcelable("user_entity", user_Entity);
						fragment.setArguments(args);
						getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
					}
					else if (tileTexts[position].equals(getString(R.string.load_param))){
						// Runs in place without opening a fragment: the static user is assigned
						// before init and then loadParameters are called with the activity.
						SynchronizationMenu.user_Entity = user_Entity;
						SynchronizationMenu.init(getActivity());
						SynchronizationMenu.loadParameters(getActivity());
					}
					else if (tileTexts[position].equals(getString(R.string.order_releasing_transfer))){

						Fragment fragment = new BalanceTransfer();
						Bundle args = new Bundle();
						args.putParcelable("user_entity", user_Entity);
						fragment.setArguments(args);
						getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
					}
					else if (tileTexts[position].equals(getString(R.string.block))){
						if(CheckPermission("26"))
						{
						if(Utility.isConnected(getActivity()))
						{
							Fragment fragment = new Blocking();
							Bundle args = new Bundle();
							args.putParcelable("user_entity", user_Entity);
							fragment.setArguments(args);
							getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
						}
						else
							Utility.showToast(getActivity(),getResources().getString(R.string.alert_need_internet_connection));
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();
					}
					else if (tileTexts[position].equals(getString(R.string.info))){

						Fragment fragment = new Info();
						Bundle args = new Bundle();
						args.putParcelable("user_entity", user_Entity);
						fragment.setArguments(args);
						getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
					}
					else if (tileTexts[position].equals(getString(R.string.reprint))){
						// Reprint, dealer password, balance request, manage requests and transfer
						// check permission but not connectivity before navigating.
						if(CheckPermission("31"))
						{
							Fragment fragment=new Reprint();
							Bundle args=new Bundle();
							args.putParcelable("user_entity", user_Entity);
							fragment.setArguments(args);
							getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();
					}
					else if (tileTexts[position].equals(getString(R.string.change_delar_password))){
						if(CheckPermission("30"))
						{
							Fragment fragment=new Dealers_Password();
							Bundle args=new Bundle();
							args.putParcelable("user_entity", user_Entity);
							fragment.setArguments(args);
							getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();
					}
					else if (tileTexts[position].equals(getString(R.string.balance_request))){
						if(CheckPermission("22"))
						{
							// Reached only when balance_request was the single granted balance
							// function, since otherwise the combined tile is shown instead.
							Fragment fragment=new Balance_Request();
							Bundle args=new Bundle();
							args.putParcelable("user_entity", user_Entity);
							fragment.setArguments(args);
							getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();
					}
					else if (tileTexts[position].equals(getString(R.string.managerequests))){
						if(CheckPermission("24"))
						{
							Fragment fragment=new Manage_Requests_No_Filter();
							Bundle args=new Bundle();
							args.putParcelable("user_entity", user_Entity);
							fragment.setArguments(args);
							getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();
					}
					else if (tileTexts[position].equals(getString(R.string.transfer))){
						if(CheckPermission("25"))
						{
							Fragment fragment=new Transfer();
							Bundle args=new Bundle();
							args.putParcelable("user_entity", user_Entity);
							fragment.setArguments(args);
							getFragmentManager().beginTransaction().replace(R.id.fl_Container, fragment).addToBackStack(null).commit();
						}
						else
							Utility.normal(getActivity(), getString(R.string.no_access)).show();
					}
				}
			});	
		}
		return myFragmentView;

	}
	@Override
	public void onResume() {	
		super.onResume();
		// Restores the info view hidden by the click handler when the menu comes back into view.
		getActivity().findViewById(R.id.info).setVisibility(View.VISIBLE);
	}
	/**
	 * Connectivity is tested again here; the progress dialog is shown before subscribing and is
	 * dismissed in onCompleted or onError.
	 */
	private void checkBalanceOperation() {
		if(Utility.isConnected(getActivity())){
			progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
			BalanceObservable.subscribe(new Subscriber() {  
				@Override
				public void onCompleted() {progress.dismiss();}
				@Override
				public void onError(Throwable e) {progress.dismiss();}
				@Override
				public void onNext(Object t) {
					// -1 is the value BalanceOperation returns when its call threw, shown as a
					// connection error.
					if((Integer)t == -1) {
						Utility.showAlert(getActivity(), getString(R.string.connectionerror));
					}
					else {
						// A non-empty error description from the service is shown as an alert
						// instead of a balance.
						if(!balance_Entity.getErrorDesc().equals("")) {
							Utility.showAlert(getActivity(), balance_Entity.getErrorDesc());
						}
						else {
							// Writes the amount, with a " BD" suffix, into a static TextView held
							// by Main, then shows the English message when the language is "en"
							// and the Arabic message for any other language.
							Main.tv_Balance.setText(balance_Entity.getAmount()+" BD");
							if(Utility.getCurrentLanguage(getActivity()).equalsIgnoreCase("en"))
								Utility.normal(getActivity(), balance_Entity.getMsgEn()).show();
							else
								Utility.normal(getActivity(), balance_Entity.getMsgAr()).show();
						}
					}
				}
			});	 
		}	
	}
	/**
	 * Linear scan where the first entry whose function ID matches case-insensitively decides: true
	 * only if its access is exactly "1". An unlisted ID returns false, and later duplicates are
	 * ignored, e.g. entries for "9" with access "0" then "1" give false.
	 */
	private boolean CheckPermission(String funID){
		// The permission list is fetched from the user on every iteration and every comparison.
		for (int i = 0; i < user_Entity.getPermissions().getPermission().size(); i++) {
			Permission permObj= user_Entity.getPermissions().getPermission().get(i);
			if(permObj.getFunctionID().equalsIgnoreCase(funID))
			{
				if(permObj.getAccess().equals("1"))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		return false;
	}
}
