/*
 * Wraps each remote operation of a SOAP service in a static method that builds a request, sends it
 * and copies the reply into an entity object the caller passes in. Each public method creates a
 * request element through createSoapObj and adds its parameters plus the WSUserName/WSPassword
 * pair. It then hands the request to prepareAndSendEnv, which builds a SOAP 1.1 envelope, attaches
 * the cached credentials header from getCredentials and posts it over HTTPS. The reply's top-level
 * property count becomes the return value, optional fields are copied only when present, and any
 * exception, including a failed send, turns the result into -1. All state is static: endpoint
 * strings, operation names, the timeout and the header array built on first use.
 */
package utility;

import android.util.Log;

import entity.Ad_Entity;
import entity.AllSynchedSerials;
import entity.Balance;
import entity.BalanceRequestInfo;
import entity.Balance_Statement_Entity;
import entity.BigDealerName_Entity;
import entity.BigRequestInfo;
import entity.Big_Details_Entity;
import entity.Block_Entity;
import entity.DealerInfo_Entity;
import entity.DetailsSales_Entity;
import entity.Distributor;
import entity.Distributors;
import entity.DownloadOrder;
import entity.Link_Entity;
import entity.LinkedUser;
import entity.OrderDetails;
import entity.Permission;
import entity.Permissions;
import entity.Pin;
import entity.RequestResponse;
import entity.Service;
import entity.ServiceInstruction;
import entity.ServiceInstructions;
import entity.ServiceProvider;
import entity.ServiceProviderInstruction;
import entity.ServiceProviderInstructions;
import entity.ServiceProviders;
import entity.Services;
import entity.StockRequestResponse;
import entity.Summary_Entity;
import entity.Summary_Result_Entity;
import entity.Terminal;
import entity.TopUp;
import entity.TopUp_Entity;
import entity.TopUps;
import entity.TransferHistory_Entity;
import entity.User;
import entity.VoucherLanguage;
import entity.VoucherLanguages;
import entity.WebService_Summaries_Entity;
import entity.iDetail_Entity;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WebService {
	/**
	 * Endpoint string kept with the other settings; prepareAndSendEnv gives its transport the
	 * host, port and path directly and does not read this field, so changing this value alone does
	 * not redirect any call made here.
	 */
	static public String strURL = "https://epay.operator.example/wsmobprod/service.asmx";
	/**
	 * Namespace for every request element and for the credentials header elements;
	 * prepareAndSendEnv also uses it, followed by the operation name, as the SOAPAction of each
	 * call.
	 */
	public static String strNamespace = "http://tempuri.org/";
	/**
	 * Service-level account name, sent twice per call: inside the UserCredentials header that
	 * getCredentials builds, and as the WSUserName body property that each public method adds.
	 */
	public static String strCredUser = "YOUR_WS_USER";
	/**
	 * Service-level password, sent the same two ways as strCredUser: in the header and as the
	 * WSPassword body property.
	 */
	public static String strCredPass = "YOUR_WS_PASSWORD";
		/**
		 * Timeout in milliseconds handed to the HTTPS transport; 120000 ms means a call may block
		 * for up to two minutes before it fails with -1.
		 */
		public static int Time_Out = 120000;
		
		/**
		 * Operation names: createSoapObj turns each one into the request element name, and
		 * prepareAndSendEnv appends it to strNamespace to form the SOAPAction, so each must match
		 * the service's operation name exactly, character for character.
		 */
		public static String strMethodLogin              = "WS_Mobile_CheckUserLogin";
		public static String strMethodCheckBalance       = "WS_Mobile_CheckMyBalance";
		public static String strMethodGetDistributors    = "WS_Mobile_GetDistributor";
		public static String strMethodGetServices        = "WS_Mobile_GetServicesByUserFileRevision";
		public static String strMethodGetServiceProviders        = "WS_Mobile_GetServiceProviderByUserFileRevision";
		public static String strMethodGetServiceInstructions = "WS_Mobile_GetServiceInstructionByUserFileRevision";
		public static String strMethodGetServiceProviderInstructions = "WS_Mobile_GetServiceProviderInstructionByUserFileRevision";
		public static String strMethodGetVoucherLanguages = "WS_Mobile_GetVouchersLanguageByUserFileRevision";
						
		/**
		 * StockRequest and OnlineStockRequest call different operations even though both send a
		 * property named online, with different values.
		 */
		public static String strMethodStockRequest       = "WS_Mobile_StockRequest";
		public static String strMethodrequestbalance 	= "WS_Mobile_BalanceRequest";
		public static String strMethodGetMyRequests 	= "WS_Mobile_GetMyBalanceRequests";
		public static String strMethodMerchantsRequests = "WS_Mobile_GetMerchantBalanceRequests";
	    public static String strMethodrequestaction     = "WS_Mobile_HandleMerchantBalanceRequest";
		
		public static String strMethodCancelOrder        = "WS_Mobile_CancelOrder";
		public static String strMethodChangeDownloadFlag = "WS_Mobile_ChangeDownloadFlag";
		public static String strMethodDownloadOrder      = "WS_Mobile_DownloadOrder";
		public static String strMethodChangePassword     = "WS_Mobile_ChangePassword";
		public static String strMethodOnlineStockRequest = "WS_Mobile_OnlineStockRequest";
		public static String strMethodSynchStockAndSales = "WS_Mobile_Synch_Stock_and_sales";
		public static String strMethodDirectTopup        = "WS_Mobile_DirectTopup";
		
		/**
		 * Used by doBlockingFunction.
		 */
		public static String strMethodBlocking           = "WS_Mobile_BlockPIN";
		
		public static String strMethodGetLinkedUsers     = "WS_Mobile_GetMyLinkedUsers"; 
		public static String strMethodHandleMyLinkedUsers = "WS_Mobile_HandleMyLinkedUsers";
		public static String strMethodTransferHistory   = "WS_Mobile_GetTransferHistory";
		public static String strMethodBalanceStatement   = "WS_Mobile_GetBalanceStatement";
		public static String strMethodDeleteloginCreation = "WS_Mobile_DeleteloginCreation";
		public static String strMethodChangeDealerPassword = "WS_Mobile_ChangeDealerPassword"; 
		
		public static String strMethodTransfer           = "WS_Mobile_Transfer";
		public static String strMethodlogout             = "WS_Mobile_Logout";
		
		public static String strMethodGetDetails      = "WS_Mobile_GetSalesDetails";
		public static String strMethodGetSummary         = "WS_Mobile_GetSalesSummary";
		public static String strMethodGetDealerName      = "WS_Mobile_GetTerminalInformation";
		
		public static String strMethodSummary = "WS_Mobile_GetSummaryStatement";
		
		/**
		 * Header array cached by getCredentials; it stays null until the first call and is then
		 * reused by every envelope.
		 */
		public static  Element [] credentials;
		
		/**
		 * Builds the UserCredentials header once and returns the same array on every later call,
		 * so changes to strCredUser or strCredPass made after the first call do not reach the
		 * header, although they still reach the body properties. Nothing guards the null check, so
		 * two threads making their first call together may each build an array; both arrays have
		 * the same content and the last assignment wins.
		 */
		public static Element[] getCredentials(){
		    if(credentials == null){
		        // create user element
		        Element user = new Element().createElement(WebService.strNamespace, "UserName");
		        // The account name goes in as a plain text child of UserName; the password is
		        // added the same way below.
		        user.addChild(Node.TEXT, WebService.strCredUser);
		        Element password = new Element().createElement(WebService.strNamespace, "Password");
		        password.addChild(Node.TEXT, WebService.strCredPass);
		        // create main credentials element 
		        Element credentialsHeader = new Element().createElement(WebService.strNamespace, "UserCredentials");
		        // Binding the prefix h to strNamespace makes the header element serialize as
		        // h:UserCredentials with that namespace declared.
		        credentialsHeader.setPrefix("h", WebService.strNamespace);
		        credentialsHeader.addChild(Node.ELEMENT, user);
		        credentialsHeader.addChild(Node.ELEMENT, password);
		        // One-element array because envelope.headerOut takes an array of header elements.
		        credentials = new Element[] { credentialsHeader };
		     
		    }
		    return credentials;
		}
		
		/**
		 * Builds an envelope around obj, performs the HTTPS call synchronously and returns the
		 * envelope holding the parsed reply, or null if any step throws. Each caller calls
		 * getResponse on the result at once, so a null return surfaces as a NullPointerException
		 * inside the caller's try block and ends as -1. Android rejects network I/O on the main
		 * thread, so callers must run these calls on a background thread.
		 */
		public static SoapSerializationEnvelope prepareAndSendEnv(SoapObject obj){ 
			SoapSerializationEnvelope envelope = null;
		try{
			  // SOAP 1.1 envelope; this version carries the operation in the SOAPAction header
			  // passed to call below.
			  envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
              // Registers MarshalDouble's handling on this envelope; since each request builds a
              // fresh envelope, the registration is repeated for every call.
              new MarshalDouble().register(envelope);
              // dotNet switches ksoap2 to the element and namespace style that ASP.NET services
              // expect for parameters.
              envelope.dotNet = true;
              // implicitTypes leaves out the xsi:type attributes on request properties.
              envelope.implicitTypes = true;
              // Without adornments, ksoap2 omits its id and root attributes on serialized objects.
              envelope.setAddAdornments(false);
              // Every request carries the same cached UserCredentials header from getCredentials.
              envelope.headerOut = getCredentials();
              envelope.setOutputSoapObject(obj);
              // A new transport for each call: host, port 443 and the service path are given
              // inline rather than taken from strURL, and Time_Out sets the timeout.
              HttpsTls12TransportSE androidHttpsTransport
              = new HttpsTls12TransportSE(
                      "epay.operator.example",
                      443,
                      "wsmobprod/service.asmx",
                      Time_Out
                      );
              // Forces an explicit XML declaration with utf-8 encoding at the top of the request
              // body.
              androidHttpsTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
              // With debug on, ksoap2 keeps the request text in requestDump; the log line below
              // reads its length and would throw on a null dump without this flag.
              androidHttpsTransport.debug = true;
              // Blocking call. The SOAPAction is strNamespace followed by the request element
              // name, so for Login it ends in WS_Mobile_CheckUserLogin. The reply is parsed into
              // envelope, and a SOAP fault only surfaces later, when the caller calls getResponse.
              androidHttpsTransport.call(strNamespace+obj.getName(), envelope);
              	  
			    //General Log
			    Log.i("dump Request Count: " , Integer.toString(androidHttpsTransport.requestDump.length()));
			    
	          }

		   catch(Exception e){
			   // Logs only the cause, which can be null; the message text goes to standard output
			   // on the next line.
			   Log.w("Error", e.getCause());
			   // When the exception has no message, getMessage returns null and toString throws,
			   // so the method then exits by throwing rather than by returning null; every caller
			   // here makes this call inside its own try, so the outcome is still -1.
			   System.out.print(e.getMessage().toString());
			   // Network, TLS, timeout and parse failures all end here as null, with no
			   // distinction among them.
			   return null;
		   } 
		  
		 return envelope;
	 }
	
	/**
	 * Returns a socket factory from a TLSv1.2 SSLContext. Passing null for all three init
	 * arguments makes JSSE use its default key managers, trust managers and source of randomness.
	 */
	private static SSLSocketFactory getSSLSocketFactory()
            throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, null, null);
        return sslContext.getSocketFactory();
    }
	
	
    /**
     * Every request element lives in strNamespace and takes the operation name as its element
     * name; prepareAndSendEnv reads that name back through getName to build the SOAPAction.
     */
    public static SoapObject createSoapObj(String prop) {

        return new SoapObject(strNamespace, prop);
    }    

    /**
     * Checks the login remotely and fills obj with the profile fields, permission list, ads and
     * top-up limits found in the reply. Returns the number of top-level reply properties: 0 means
     * an empty reply and leaves obj untouched, and -1 means an exception. A positive count does
     * not mean success, since a refused login can still return properties, so callers must read
     * obj's error description. Fields are written as they are parsed, so an exception midway
     * leaves obj partly filled while the result is -1.
     */
    public static int Login(String userName, String password,
  		  String versionName,String lang,String token, String mobileID, User obj) 
  		{
  		  SoapObject request = null;
  		  // Built up front but attached to obj only when the reply contains a Permissions
  		  // property.
  		  Permissions permissions = new Permissions();
  		  ArrayList<Permission> list_permission = new ArrayList <Permission>();
  		  
  		  // Stays 0 only when the reply has no properties; otherwise it becomes the count, or -1
  		  // from the catch.
  		  int resp_code=0;
  		  try
  		  {
  			  request=createSoapObj(strMethodLogin);

  			  	request.addProperty("UserName", userName);
  			  	request.addProperty("Password", password);
  			  	request.addProperty("Token", token);
  			  	// TokenType is always sent as the integer 1, not as text.
  			  	request.addProperty("TokenType",1);
  			  	request.addProperty("MobileID",mobileID);
  			  	request.addProperty("VersionName", versionName);
  			  	// toUpperCase uses the device's default locale, so "en" becomes "EN"; a null lang
  			  	// throws here, before anything is sent, and yields -1.
  			  	request.addProperty("Language",lang.toUpperCase());
  			  	// The service credentials go in the body too, on top of the header that
  			  	// getCredentials supplies.
  			  	request.addProperty("WSUserName",strCredUser);
  			  	request.addProperty("WSPassword",strCredPass);
  			  	

  			    // A null envelope from a failed send makes getResponse throw a
  			    // NullPointerException. getResponse also throws for a SOAP fault, and the cast
  			    // fails if the reply is a plain value rather than a structured object; all three
  			    // cases end in the catch as -1.
  			    SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
  			    // get response value
  				SoapObject result=(SoapObject)envelope.getResponse();
  				// The count of top-level properties is both the success test and the return value;
  				// a reply holding only ErrorDesc and UserID gives 2.
  				resp_code=result.getPropertyCount();
  				if(resp_code >0)
  				{
  				  
  					// ksoap2 renders an empty element as the text anyType{}, so that text counts
  					// as absent and obj keeps its previous value for the field.
  					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
  					{
  						obj.setErrorDesc(result.getProperty("ErrorDesc").toString());
  						
  					}
  					
  					
  					
  					if(result.hasProperty("UserID") && !result.getProperty("UserID").toString().equals("anyType{}"))
  					{
  						obj.setID(result.getProperty("UserID").toString());
  						
  					}
  					
  					if(result.hasProperty("UserType") && !result.getProperty("UserType").toString().equals("anyType{}"))
  					{
  						obj.setType(result.getProperty("UserType").toString());
  						
  					}
  					
  					if(result.hasProperty("UserLocked") && !result.getProperty("UserLocked").toString().equals("anyType{}"))
  					{
  						obj.setLocked(result.getProperty("UserLocked").toString());
  						
  					}
  					
  					if(result.hasProperty("UserDisabled") && !result.getProperty("UserDisabled").toString().equals("anyType{}"))
  					{
  						obj.setDisabled(result.getProperty("UserDisabled").toString());
  						
  					}
  					
  					if(result.hasProperty("UserRefrenceID") && !result.getProperty("UserRefrenceID").toString().equals("anyType{}"))
  					{
  						obj.setReferenceID(result.getProperty("UserRefrenceID").toString());
  						
  					}
  					
  					if(result.hasProperty("UserIsMobile") && !result.getProperty("UserIsMobile").toString().equals("anyType{}"))
  					{
  						obj.setIsMobile(result.getProperty("UserIsMobile").toString());
  						
  					}
  					
  					if(result.hasProperty("UserFirstLogin") && !result.getProperty("UserFirstLogin").toString().equals("anyType{}"))
  					{
  						obj.setFirstLogin(result.getProperty("UserFirstLogin").toString());
  						
  					}
  					
  					if(result.hasProperty("UserPhoneNumber") && !result.getProperty("UserPhoneNumber").toString().equals("anyType{}"))
  					{
  						obj.setPhoneNumber(result.getProperty("UserPhoneNumber").toString());
  						
  					}
  					
  					if(result.hasProperty("UserIsZainKAM") && !result.getProperty("UserIsZainKAM").toString().equals("anyType{}"))
  					{
  						obj.setIsZainKAM(result.getProperty("UserIsZainKAM").toString());
  						
  					}
  					
  					if(result.hasProperty("UserKAMDistributor") && !result.getProperty("UserKAMDistributor").toString().equals("anyType{}"))
  					{
  						obj.setKAMDistributor(result.getProperty("UserKAMDistributor").toString());
  						
  					}
  					
  					if(result.hasProperty("UserLanguage") && !result.getProperty("UserLanguage").toString().equals("anyType{}"))
  					{
  						obj.setLanguage(result.getProperty("UserLanguage").toString());
  						
  					}
  					
  					if(result.hasProperty("UserEmail") && !result.getProperty("UserEmail").toString().equals("anyType{}"))
  					{
  						obj.setEmail(result.getProperty("UserEmail").toString());
  						
  					}
  				
  					
  				
  					if(result.hasProperty("UserID") && !result.getProperty("UserID").toString().equals("anyType{}"))
  					{
  						obj.setID(result.getProperty("UserID").toString());
  						
  					}
  					
  					if(result.hasProperty("UserType") && !result.getProperty("UserType").toString().equals("anyType{}"))
  					{
  						obj.setType(result.getProperty("UserType").toString());
  						
  					}
  					
  					if(result.hasProperty("UserLocked") && !result.getProperty("UserLocked").toString().equals("anyType{}"))
  					{
  						obj.setLocked(result.getProperty("UserLocked").toString());
  						
  					}
  					
  					if(result.hasProperty("UserDisabled") && !result.getProperty("UserDisabled").toString().equals("anyType{}"))
  					{
  						obj.setDisabled(result.getProperty("UserDisabled").toString());
  						
  					}
  					
  					if(result.hasProperty("UserRefrenceID") && !result.getProperty("UserRefrenceID").toString().equals("anyType{}"))
  					{
  						obj.setReferenceID(result.getProperty("UserRefrenceID").toString());
  						
  					}
  					
  					if(result.hasProperty("UserIsMobile") && !result.getProperty("UserIsMobile").toString().equals("anyType{}"))
  					{
  						obj.setIsMobile(result.getProperty("UserIsMobile").toString());
  						
  					}
  					
  					if(result.hasProperty("UserFirstLogin") && !result.getProperty("UserFirstLogin").toString().equals("anyType{}"))
  					{
  						obj.setFirstLogin(result.getProperty("UserFirstLogin").toString());
  						
  					}
  					
  					if(result.hasProperty("UserPhoneNumber") && !result.getProperty("UserPhoneNumber").toString().equals("anyType{}"))
  					{
  						obj.setPhoneNumber(result.getProperty("UserPhoneNumber").toString());
  						
  					}
  					
  					if(result.hasProperty("UserIsZainKAM") && !result.getProperty("UserIsZainKAM").toString().equals("anyType{}"))
  					{
  						obj.setIsZainKAM(result.getProperty("UserIsZainKAM").toString());
  						
  					}
  					
  					if(result.hasProperty("UserKAMDistributor") && !result.getProperty("UserKAMDistributor").toString().equals("anyType{}"))
  					{
  						obj.setKAMDistributor(result.getProperty("UserKAMDistributor").toString());
  						
  					}
  					
  					if(result.hasProperty("UserLanguage") && !result.getProperty("UserLanguage").toString().equals("anyType{}"))
  					{
  						obj.setLanguage(result.getProperty("UserLanguage").toString());
  						
  					}
  					

  			    	if(result.hasProperty("UserEmail") && !result.getProperty("UserEmail").toString().equals("anyType{}"))
  					{
  						obj.setEmail(result.getProperty("UserEmail").toString());
  						
  					}
  					
  					if(result.hasProperty("UserIsZainType") && !result.getProperty("UserIsZainType").toString().equals("anyType{}"))
  					{
  						obj.setIsZainType(result.getProperty("UserIsZainType").toString());
  						
  					}
  					
  					if(result.hasProperty("UserTrnxMobile") && !result.getProperty("UserTrnxMobile").toString().equals("anyType{}"))
  					{
  						obj.setTrnxMobile(result.getProperty("UserTrnxMobile").toString());
  						
  					}
  					
  					if(result.hasProperty("UserLevel") && !result.getProperty("UserLevel").toString().equals("anyType{}"))
  					{
  						obj.setLevel(result.getProperty("UserLevel").toString());
  						
  					}
  					
  					if(result.hasProperty("UserTypeName") && !result.getProperty("UserTypeName").toString().equals("anyType{}"))
  					{
  						obj.setTypeName(result.getProperty("UserTypeName").toString());
  						
  					}
  					
  					if(result.hasProperty("User_IsBulk") && !result.getProperty("User_IsBulk").toString().equals("anyType{}"))
  					{
  						obj.setIsBulk(result.getProperty("User_IsBulk").toString());
  						
  					}
  					
  					if(result.hasProperty("CommercialName") && !result.getProperty("CommercialName").toString().equals("anyType{}"))
  					{
  						obj.setCommercialName(result.getProperty("CommercialName").toString());
  						
  					}
  					
  					if(result.hasProperty("TID") && !result.getProperty("TID").toString().equals("anyType{}"))
  					{
  						obj.setTID(result.getProperty("TID").toString());
  						
  					}
  					
  					if(result.hasProperty("Transfer_To_Distributor") && !result.getProperty("Transfer_To_Distributor").toString().equals("anyType{}"))
  					{
  						obj.setTransfer_To_Distributor(result.getProperty("Transfer_To_Distributor").toString());
  						
  					}
  					
  					if(result.hasProperty("Transfer_To_Merchant") && !result.getProperty("Transfer_To_Merchant").toString().equals("anyType{}"))
  					{
  						obj.setTransfer_To_Merchant(result.getProperty("Transfer_To_Merchant").toString());
  						
  					}
  					
  					if(result.hasProperty("Transfer_To_Termianl") && !result.getProperty("Transfer_To_Termianl").toString().equals("anyType{}"))
  					{
  						obj.setTransfer_To_Terminal(result.getProperty("Transfer_To_Termianl").toString());
  						
  					}
  					
  					if(result.hasProperty("Transfer_To_DifferentRoot") && !result.getProperty("Transfer_To_DifferentRoot").toString().equals("anyType{}"))
  					{
  						obj.setTransfer_To_DifferentRoot(result.getProperty("Transfer_To_DifferentRoot").toString());
  						
  					}
  					
  					if(result.hasProperty("Transfer_From_Distributor") && !result.getProperty("Transfer_From_Distributor").toString().equals("anyType{}"))
  					{
  						obj.setTransfer_From_Distributor(result.getProperty("Transfer_From_Distributor").toString());
  						
  					}
  					
  					if(result.hasProperty("Transfer_From_Merchant") && !result.getProperty("Transfer_From_Merchant").toString().equals("anyType{}"))
  					{
  						obj.setTransfer_From_Merchant(result.getProperty("Transfer_From_Merchant").toString());
  						
  					}
  					
  					if(result.hasProperty("Transfer_From_Termianl") && !result.getProperty("Transfer_From_Termianl").toString().equals("anyType{}"))
  					{
  						obj.setTransfer_From_Terminal(result.getProperty("Transfer_From_Termianl").toString());
  						
  					}
  					
  					if(result.hasProperty("UpperDailyLimit") && !result.getProperty("UpperDailyLimit").toString().equals("anyType{}"))
  					{
  						obj.setUpperDailyLimit(result.getProperty("UpperDailyLimit").toString());
  						
  					}
  					
  					if(result.hasProperty("UpperDailyPerTransaction") && !result.getProperty("UpperDailyPerTransaction").toString().equals("anyType{}"))
  					{
  						obj.setUpperDailyPerTransaction(result.getProperty("UpperDailyPerTransaction").toString());
  						
  					}
  					
  					if(result.hasProperty("TotalAmountTransferred") && !result.getProperty("TotalAmountTransferred").toString().equals("anyType{}"))
  					{
  						obj.setTotalAmountTransferred(result.getProperty("TotalAmountTransferred").toString());
  						
  					}
  					
  					if(result.hasProperty("isCheckingDailyLimit") && !result.getProperty("isCheckingDailyLimit").toString().equals("anyType{}"))
  					{
  						obj.setIsCheckingDailyLimit(result.getProperty("isCheckingDailyLimit").toString());
  						
  					}
  					
  					if(result.hasProperty("SessionTimeOut") && !result.getProperty("SessionTimeOut").toString().equals("anyType{}"))
  					{
  						// The reply names this SessionTimeOut, and the entity stores it through
  						// setTimeout.
  						obj.setTimeout(result.getProperty("SessionTimeOut").toString());
  						
  					}
  					
  					if(result.hasProperty("UseStockForOtherUsersRelatedtoSameWallet") && !result.getProperty("UseStockForOtherUsersRelatedtoSameWallet").toString().equals("anyType{}"))
  					{
  						obj.setUseStockForOtherUsersRelatedtoSameWallet(result.getProperty("UseStockForOtherUsersRelatedtoSameWallet").toString());
  						
  					}
  					
  					if(result.hasProperty("AdsRatio") && !result.getProperty("AdsRatio").toString().equals("anyType{}"))
  					{
  						// Unlike the other profile fields, AdsRatio is parsed into a double; text
  						// that is not a number throws NumberFormatException, and the method
  						// returns -1 with the fields above already set on obj.
  						obj.setAdsRatio(Double.parseDouble(result.getProperty("AdsRatio").toString()));
  						
  					}
  					
  					
  					// Permissions arrive nested twice: an outer Permissions object with its own
  					// ErrorDesc, and inside it a Permissions list whose children are the entries.
  					if(result.hasProperty("Permissions"))
					{
						SoapObject Permissionss=(SoapObject)result.getProperty("Permissions");
						
						if(Permissionss !=null)
						{
							// The inner ErrorDesc goes onto the Permissions object, not onto obj,
							// so a permission error does not show up in obj's own error
							// description.
							if(Permissionss.hasProperty("ErrorDesc") && !Permissionss.getProperty("ErrorDesc").toString().equals("anyType{}"))
		 					{
		 						permissions.setErrorDesc(Permissionss.getProperty("ErrorDesc").toString());
		 				    }
							if(Permissionss.hasProperty("Permissions"))
							{
								SoapObject PermissionList=(SoapObject)Permissionss.getProperty("Permissions");
								
								if(PermissionList !=null)
								{
									int Permission_count=PermissionList.getPropertyCount();
									
									// Children are read by position, so every child counts as a
									// permission entry whatever its element name.
									for(int p=0;p<Permission_count;p++)
									{
										SoapObject perm=(SoapObject)PermissionList.getProperty(p);
										
										Permission tmp_permission=null;
										// Null children are skipped, so the list can end up
										// shorter than Permission_count.
										if(perm !=null)
										{
											tmp_permission=new Permission();
											
											// These entry fields are copied without the anyType{}
											// test, so an empty element is stored as that literal
											// text.
											if(perm.hasProperty("FunctionName"))
						  					{
												tmp_permission.setFunctionName(perm.getProperty("FunctionName").toString()); 
						  				    }
											
											if(perm.hasProperty("FunctionID"))
						  					{
												tmp_permission.setFunctionID(perm.getProperty("FunctionID").toString()); 
						  				    }
											
											if(perm.hasProperty("Access"))
						  					{
												tmp_permission.setAccess(perm.getProperty("Access").toString()); 
						  				    }
											
											if(perm.hasProperty("IsMain"))
						  					{
												tmp_permission.setIsMain(perm.getProperty("IsMain").toString());
						  				    }
										
											list_permission.add(tmp_permission);
										}
									}
									
								}
							}
							
						}
						// Runs whenever the outer Permissions property exists, even if the inner
						// list is missing, and then replaces obj's permissions with an empty set.
						permissions.setPermission(list_permission);
						obj.setPermissions(permissions);
					}
					
					// Ads use the same two-level layout as Permissions: an outer Ads object
					// holding an inner Ads list.
					if(result.hasProperty("Ads"))
					{
						SoapObject Adss=(SoapObject)result.getProperty("Ads");
						
						if(Adss !=null)
						{
							if(Adss.hasProperty("Ads"))
							{
								SoapObject Ads=(SoapObject)Adss.getProperty("Ads");
								
								if(Ads !=null)
								{
									int Ad_count=Ads.getPropertyCount();
									
									for(int p=0;p<Ad_count;p++)
									{
										SoapObject ad=(SoapObject)Ads.getProperty(p);
										
										Ad_Entity tmp_ad=null;
										if(ad !=null)
										{
											tmp_ad=new Ad_Entity();
											
											if(ad.hasProperty("ID"))
						  					{
												tmp_ad.setID(ad.getProperty("ID").toString());
						  				    }
											
											if(ad.hasProperty("Type"))
						  					{
												tmp_ad.setType(ad.getProperty("Type").toString());
						  				    }
											
											if(ad.hasProperty("URL"))
						  					{
												tmp_ad.setUrl(ad.getProperty("URL").toString());
						  				    }
											
											if(ad.hasProperty("Duration"))
						  					{
												tmp_ad.setDuration(ad.getProperty("Duration").toString());
						  				    }
											
											if(ad.hasProperty("Startdate"))
						  					{
												tmp_ad.setStart_date(ad.getProperty("Startdate").toString());
						  				    }
											
											if(ad.hasProperty("Enddate"))
						  					{
												tmp_ad.setEnd_date(ad.getProperty("Enddate").toString());
						  				    }
											
											if(ad.hasProperty("isActive"))
						  					{
												// Boolean.parseBoolean returns true only for "true"
												// in any letter case; anything else, including
												// anyType{}, gives false, so these three flags never
												// throw.
												tmp_ad.setActive(Boolean.parseBoolean(ad.getProperty("isActive").toString()));
						  				    }
											
											if(ad.hasProperty("Audio"))
						  					{
												tmp_ad.setPlayAudio(Boolean.parseBoolean(ad.getProperty("Audio").toString()));
						  				    }
											
											if(ad.hasProperty("Swiping"))
						  					{
												tmp_ad.setSwiping(Boolean.parseBoolean(ad.getProperty("Swiping").toString()));
						  				    }
											
											// Appends to the list obj already holds instead of
											// building a fresh one, so two Login calls on the same
											// User leave the ads of both replies in it.
											obj.getAds().add(tmp_ad);
										}
									}
									
								}
							}
							
						}
					}
					
                  // Topup holds the amount bounds and an AllowedAMT list of permitted amounts.
                  if(result.hasProperty("Topup"))
					{
						SoapObject Topupp=(SoapObject)result.getProperty("Topup");
						
						if(Topupp!=null)
						{
							// Any bound missing from the reply keeps the value TopUp_Entity starts
							// with.
							TopUp_Entity tmp_topup=new TopUp_Entity();
							
		                      if(Topupp.hasProperty("Max"))
							{
								// Each bound is parsed as a double; text that is not a number
								// throws, and because setTopup comes after all three bounds, obj
								// then gets no Topup at all.
								tmp_topup.setMax(Double.parseDouble(Topupp.getProperty("Max").toString())); 
							}
		                      
		                      if(Topupp.hasProperty("Min"))
							{
								tmp_topup.setMin(Double.parseDouble(Topupp.getProperty("Min").toString())); 
							}
		                      
		                      if(Topupp.hasProperty("Multiply"))
							{
								tmp_topup.setMultiply(Double.parseDouble((Topupp.getProperty("Multiply").toString()))); 
							}
		                        
		                      // Stored before the allowed amounts are read, so a failure inside
		                      // that list still leaves the bounds on obj.
		                      obj.setTopup(tmp_topup);
		                       
		                      if(Topupp.hasProperty("AllowedAMT"))
					    	  {
		                    	  SoapObject Allowed=(SoapObject)Topupp.getProperty("AllowedAMT");
		                    	  
		                    	  if(Allowed !=null)
		                    	  {
		                    		  int Allowed_count=Allowed.getPropertyCount();
		                    		  
		                    		  for(int i=0;i<Allowed_count;i++)
		                    		  {
		                    			  SoapObject amt=(SoapObject)Allowed.getProperty(i);
		                    			  
		                    			  // Reset for each child; when AMT is missing the empty
		                    			  // string is added anyway, so the list grows by one for
		                    			  // every child that is not null.
		                    			  String tmp_allowedamt="";
		                    			  
		                    			  if(amt !=null)
		                    			  { 
		                    				  if(amt.hasProperty("AMT"))
		  										{
		  											tmp_allowedamt=amt.getProperty("AMT").toString();
		  										} 
		                    				 
		                    				  // Appends to obj's existing list, so repeated calls
		                    				  // accumulate amounts the same way as the ads above.
		                    				  obj.getTopupAMT().add(tmp_allowedamt);
		                    			  }
		                    		  }
		                    	  }
		                      }
						}
					}
  					
  				}
  			  
  			  
  		  } 
  		  catch (Exception s){
  			    // Every exception, including the NullPointerException from a failed send, becomes
  			    // -1, and the cause is dropped.
  			    resp_code=-1;
  		  }
  		  
  		  
  		  return resp_code;
      }
    
   /**
    * Asks for the balance of userID and copies the error description, both message texts, the
    * language and the amount into balance. Returns the reply's property count, or -1 on any
    * exception; with a count of 0, balance is left untouched.
    */
   public static int CheckBalance(String userID,String versionName,String language,Balance balance) 
   		{
     		  SoapObject request = null;
     		  int resp_code=0;
     		  try
     		  {
     			 request=createSoapObj(strMethodCheckBalance);
     			 
     			request.addProperty("UserID", userID);
      		 	request.addProperty("VersionName", versionName);
      		 	request.addProperty("Language", language.toUpperCase());
       		  	request.addProperty("WSUserName", strCredUser);
       		  	request.addProperty("WSPassword", strCredPass);
       		  	 // serialize & dispatch request envelope
       		  // get response envelope
       		  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
       		  
       		  // get response value
                SoapObject result = (SoapObject)envelope.getResponse();
       		  
       		  // A reply with ErrorDesc, MsgEn and Amount returns 3, whether or not ErrorDesc
       		  // reports a problem.
       		  resp_code=result.getPropertyCount();
       		  if(resp_code >0)
       		  {
       			  
       			   // Only ErrorDesc is tested for the anyType{} empty marker; the other fields are
       			   // copied as text even when the element is empty.
       			   if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
    					{
       				    balance.setErrorDesc(result.getProperty("ErrorDesc").toString());
    				    }
       			   
       			  if(result.hasProperty("MsgEn"))
   					{
       				  balance.setMsgEn(result.getProperty("MsgEn").toString());
   				    }
       			  
       			  if(result.hasProperty("MsgAr"))
     					{
       				    balance.setMsgAr(result.getProperty("MsgAr").toString());
     				    }
         				
       			  
       		      if(result.hasProperty("Lang"))
    					{
       				    balance.setLang(result.getProperty("Lang").toString());
    				    }
       		      
       		   if(result.hasProperty("Amount"))
					{
   				    	// Amount stays text, and nothing is parsed here, so no format can make the
   				    	// call fail at this step.
   				    	balance.setAmount(result.getProperty("Amount").toString());
				    }
       		  }
     		  }
     		  catch(Exception s){
     			  // Reached on a failed send, a SOAP fault, a failed cast or a null language.
     			  resp_code=-1;
     		  }
     		  
     		  
     		  return resp_code;
     	     }

  /**
   * Reads service providers for the given date and stores the returned ChangedDate and provider
   * list on providers. Returns the response property count, or -1 on any exception.
   */
  public static int GetServiceProviders(String userName, String mobileID, String strDate,ServiceProviders providers) 
	{
		  SoapObject request = null;
		  int resp_code=0;
		  try
		  {
			  request=createSoapObj(strMethodGetServiceProviders);
			  
			  // The parameter named userName is sent under the name UserID.
			  request.addProperty("UserID", userName);
			  request.addProperty("MobileID", mobileID);
			  // strDate is passed through unchanged; the service decides which formats it accepts.
			  request.addProperty("strDate", strDate);
			  request.addProperty("WSUserName", strCredUser);
			  request.addProperty("WSPassword", strCredPass);
			  
			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
			  
			// get the response value
			  SoapObject result = (SoapObject)envelope.getResponse();
			  
			  // Uses the same property-count rule as the other calls, so a reply with only
			  // ErrorDesc returns 1.
			  resp_code=result.getPropertyCount();
			  if(resp_code >0)
			  {
				  

			  if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
					{
				      providers.setErrorDesc(result.getProperty("ErrorDesc").toString());
				    }
			  
			  // ChangedDate is copied without the empty test, so an empty element is stored as the
			  // literal anyType{}.
			  if(result.hasProperty("ChangedDate"))
				{
				  providers.setChangeDate(result.getProperty("ChangedDate").toString());
			        }
			  
			  if(result.hasProperty("SP"))
				{
					// The list is built only when SP is present. Without SP, setServiceProvider is
					// never called and providers keeps its previous list.
					ArrayList<ServiceProvider> ServiceProviders=new ArrayList<ServiceProvider>(); 
					
					SoapObject SPs=(SoapObject)result.getProperty("SP");
					
					if(SPs !=null)
					{
						int Count=SPs.getPropertyCount();
						
						for(int j=0;j<Count;j++)
						{
							// Unlike Login's loops, there is no null check on each child: a null
							// entry throws, the call returns -1, and the list is never stored,
							// although ErrorDesc and ChangedDate already are.
							SoapObject sp=(SoapObject)SPs.getProperty(j);
							
							ServiceProvider tmp_sp=new ServiceProvider();
							
							if(sp.hasProperty("SP_ID"))
							{
								tmp_sp.setID(sp.getProperty("SP_ID").toString());
							}
							
							if(sp.hasProperty("SP_NameEN"))
							{
								tmp_sp.setNameEn(sp.getProperty("SP_NameEN").toString());
							}
							
							if(sp.hasProperty("SP_NameAR"))
							{
								tmp_sp.setNameAr(sp.getProperty("SP_NameAR").toString());
							}
							
							if(sp.hasProperty("SP_Logo"))
							{
								tmp_sp.setLogo(sp.getProperty("SP_Logo").toString());
							}
							
							ServiceProviders.add(tmp_sp);
							
						}
					}
					
					providers.setServiceProvider(ServiceProviders);
					  
				  
				}
			  
			  }
			  		   
			  		   
		  }
		  catch(Exception s){
			  resp_code=-1;
		  }
		  
		  
		  return resp_code;
   }

  /**
   * Fetches service entries, which the reply groups under Denominations, and replaces the list on
   * the argument only when that property is present. The parameter has the same name as the
   * Services type, so inside this method Services means the argument. Returns the property count
   * or -1.
   */
  public static int GetServices(String userName, String mobileID, String strDate,Services Services) 
	{
		  SoapObject request = null;
		  int resp_code=0;
		  try
		  {
			  request=createSoapObj(strMethodGetServices);
			  
			  request.addProperty("UserID", userName);
			  request.addProperty("MobileID", mobileID);
			  request.addProperty("strDate", strDate);
			  request.addProperty("WSUserName", strCredUser);
			  request.addProperty("WSPassword", strCredPass);
			  
			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
			  
			// get the response value
			  SoapObject result = (SoapObject)envelope.getResponse();
			  
			  resp_code=result.getPropertyCount();
			  if(resp_code >0)
			  {
				  
			  if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
					{
				      Services.setErrorDesc(result.getProperty("ErrorDesc").toString());
				    }
			  
			  if(result.hasProperty("ChangedDate"))
				{
				  Services.setChangeDate(result.getProperty("ChangedDate").toString());
			        }
			  
			  // When Denominations is absent, the argument keeps whatever list it already had.
			  if(result.hasProperty("Denominations"))
				{
					ArrayList<Service> ServicesList=new ArrayList<Service>(); 
					
					SoapObject Denominations=(SoapObject)result.getProperty("Denominations");
					
					if(Denominations !=null)
					{
						int Count=Denominations.getPropertyCount();
						
						for(int j=0;j<Count;j++)
						{
							// Same as the provider loop: a null child throws and the call ends
							// with -1 and no list stored.
							SoapObject den=(SoapObject)Denominations.getProperty(j);
							
							Service tmp_den=new Service();
							
							if(den.hasProperty("ServiceID"))
							{
								tmp_den.setID(den.getProperty("ServiceID").toString());
							}
							
							if(den.hasProperty("ServiceNameEn"))
							{
								tmp_den.setNameEn(den.getProperty("ServiceNameEn").toString());
							}
							
							if(den.hasProperty("ServiceNameAr"))
							{
								tmp_den.setNameAr(den.getProperty("ServiceNameAr").toString());
							}
							
							if(den.hasProperty("ServiceAmount"))
							{
								// Amount, tax and commission stay strings, so any conversion to
								// numbers happens in the caller.
								tmp_den.setAmount(den.getProperty("ServiceAmount").toString());
							}
							
							if(den.hasProperty("ServiceType"))
							{
								tmp_den.setType(den.getProperty("ServiceType").toString());
							}
							
							if(den.hasProperty("ServiceTax"))
							{
								tmp_den.setTax(den.getProperty("ServiceTax").toString());
							}
							
							if(den.hasProperty("ServiceCommission"))
							{
								tmp_den.setCommission(den.getProperty("ServiceCommission").toString());
							}
							
							if(den.hasProperty("ServiceProvider"))
							{
								// The ServiceProvider value is stored as given and is not checked
								// against the list from GetServiceProviders.
								tmp_den.setServiceProvider(den.getProperty("ServiceProvider").toString());
							}
							
							ServicesList.add(tmp_den);
							
						}
					}
					
					// The whole list is replaced, so an empty Denominations element clears the
					// argument's services.
					Services.setService(ServicesList);
					  
				  
				}
			  
			  }
			  		   
			  		   
		  }
		  catch(Exception s){
			  resp_code=-1;
		  }
		  
		  
		  return resp_code;
  }

   /**
    * Uses the same request shape as GetServiceProviders and reads the Instructions list into
    * ServiceProviderInstruction entries. Returns the property count or -1, and replaces the list
    * only when Instructions is present.
    */
   public static int GetServiceProviderInstructions(String userName, String mobileID, String strDate,ServiceProviderInstructions Instructions) 
	{
		  SoapObject request = null;
		  int resp_code=0;
		  try
		  {
			  request=createSoapObj(strMethodGetServiceProviderInstructions);
			  
			  request.addProperty("UserID", userName);
			  request.addProperty("MobileID", mobileID);
			  request.addProperty("strDate", strDate);
			  request.addProperty("WSUserName", strCredUser);
			  request.addProperty("WSPassword", strCredPass);
			  
			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
              
             // get the response value
              SoapObject result = (SoapObject)envelope.getResponse(); 
              
			  resp_code=result.getPropertyCount();
			  if(resp_code >0)
			  {
				  
			  if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
					{
				      Instructions.setErrorDesc(result.getProperty("ErrorDesc").toString());
				    }
			  
			  if(result.hasProperty("ChangedDate"))
				{
				  Instructions.setChangeDate(result.getProperty("ChangedDate").toString());
			        }
			  
			  if(result.hasProperty("Instructions"))
				{
					ArrayList<ServiceProviderInstruction> InstructionList=new ArrayList<ServiceProviderInstruction>(); 
					
					SoapObject Instrs=(SoapObject)result.getProperty("Instructions");
					
				   if(Instrs !=null)
					{
						int Count=Instrs.getPropertyCount();
						
						for(int j=0;j<Count;j++)
						{
							// Children are taken by index, and a null child aborts the whole call
							// with -1.
							SoapObject instr=(SoapObject)Instrs.getProperty(j);
							
							ServiceProviderInstruction tmp_instr=new ServiceProviderInstruction();
							
							if(instr.hasProperty("ID"))
							{
								tmp_instr.setID(instr.getProperty("ID").toString());
							}
							
							if(instr.hasProperty("SP_ID"))
							{
								// SP_ID from the reply goes to setSPID here;
								// GetServiceInstructions sends the same reply name to a different
								// setter.
								tmp_instr.setSPID(instr.getProperty("SP_ID").toString());
							}
							
							if(instr.hasProperty("Data"))
							{
								tmp_instr.setData(instr.getProperty("Data").toString());
							}
							
							if(instr.hasProperty("LangCode"))
							{
								tmp_instr.setLangCode(instr.getProperty("LangCode").toString());
							}
							
							if(instr.hasProperty("Region"))
							{
								tmp_instr.setRegion(instr.getProperty("Region").toString());
							}
							
							if(instr.hasProperty("FromDate"))
							{
								tmp_instr.setFromDate(instr.getProperty("FromDate").toString());
							}
							
							if(instr.hasProperty("ToDate"))
							{
								tmp_instr.setToDate(instr.getProperty("ToDate").toString());
							}
							
							if(instr.hasProperty("IsActive"))
							{
								// IsActive and the FromDate/ToDate range are kept as text; this
								// method does not filter on them.
								tmp_instr.setIsActive(instr.getProperty("IsActive").toString());
							}
							
							InstructionList.add(tmp_instr);
							
						}
					}
					
						Instructions.setServiceProviderInstruction(InstructionList);
					  
				  
				}
			  }
			  		   
			  		   
		  }
		  catch(Exception s){
			  resp_code=-1;
		  }
		  
		  
		  return resp_code;
  }

   /**
    * Reads service-level instructions through the same request and list pattern as
    * GetServiceProviderInstructions, but fills ServiceInstruction entries, whose setters map the
    * IDs differently.
    */
   public static int GetServiceInstructions(String userName, String mobileID, String strDate,ServiceInstructions Instructions) 
	{
		  SoapObject request = null;
		  int resp_code=0;
		  try
		  {
			  request=createSoapObj(strMethodGetServiceInstructions);
			  
			  request.addProperty("UserID", userName);
			  request.addProperty("MobileID", mobileID);
			  request.addProperty("strDate", strDate);
			  request.addProperty("WSUserName", strCredUser);
			  request.addProperty("WSPassword", strCredPass);
			  
			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
              
             // get the response value
              SoapObject result = (SoapObject)envelope.getResponse(); 
              
			  resp_code=result.getPropertyCount();
			  if(resp_code >0)
			  {
				  
			  if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
					{
				      Instructions.setErrorDesc(result.getProperty("ErrorDesc").toString());
				    }
			  
			  if(result.hasProperty("ChangedDate"))
				{
				  Instructions.setChangeDate(result.getProperty("ChangedDate").toString());
			        }
			  
			  if(result.hasProperty("Instructions"))
				{
					ArrayList<ServiceInstruction> InstructionList=new ArrayList<ServiceInstruction>(); 
					
					SoapObject Instrs=(SoapObject)result.getProperty("Instructions");
					
				   if(Instrs !=null)
					{
						int Count=Instrs.getPropertyCount();
						
						for(int j=0;j<Count;j++)
						{
							SoapObject instr=(SoapObject)Instrs.getProperty(j);
							
							ServiceInstruction tmp_instr=new ServiceInstruction();
							
							if(instr.hasProperty("ID"))
							{
								tmp_instr.setID(instr.getProperty("ID").toString());
							}
							
							if(instr.hasProperty("SP_ID"))
							{
								// The reply's SP_ID goes to setSID here; setSPID is filled from
								// the ServiceProvider property further down.
								tmp_instr.setSID(instr.getProperty("SP_ID").toString());
							}
							
							if(instr.hasProperty("Data"))
							{
								tmp_instr.setData(instr.getProperty("Data").toString());
							}
							
							if(instr.hasProperty("LangCode"))
							{
								tmp_instr.setLangCode(instr.getProperty("LangCode").toString());
							}
							
							if(instr.hasProperty("Region"))
							{
								tmp_instr.setRegion(instr.getProperty("Region").toString());
							}
							
							if(instr.hasProperty("FromDate"))
							{
								tmp_instr.setFromDate(instr.getProperty("FromDate").toString());
							}
							
							if(instr.hasProperty("ToDate"))
							{
								tmp_instr.setToDate(instr.getProperty("ToDate").toString());
							}
							
							if(instr.hasProperty("IsActive"))
							{
								tmp_instr.setIsActive(instr.getProperty("IsActive").toString());
							}
							
							if(instr.hasProperty("ServiceProvider"))
							{
								// Runs after the SP_ID step, so setSPID receives only the
								// ServiceProvider value.
								tmp_instr.setSPID(instr.getProperty("ServiceProvider").toString());
							}
							
							InstructionList.add(tmp_instr);
							
						}
					}
					
						// Assigned only when Instructions is present; an empty element stores an
						// empty list.
						Instructions.setServiceInstruction(InstructionList);
					  
				  
				}
			  }
			  		   
			  		   
		  }
		  catch(Exception s){
			  resp_code=-1;
		  }
		  
		  
		  return resp_code;
   }
	
	/**
	 * Reads the voucher language list from the L_Entity property; each entry carries an ID, two
	 * names and a MobileNo value. Returns the property count or -1.
	 */
	public static int GetVoucherLanguages(String userName, String mobileID, String strDate,VoucherLanguages lang) 
	{
		  SoapObject request = null;
		  int resp_code=0;
		  try
		  {
			  request=createSoapObj(strMethodGetVoucherLanguages);
			  
			  request.addProperty("UserID", userName);
			  request.addProperty("MobileID", mobileID);
			  request.addProperty("strDate", strDate);
			  request.addProperty("WSUserName", strCredUser);
			  request.addProperty("WSPassword", strCredPass);
			  
			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
              
              // get the response value
              SoapObject result = (SoapObject)envelope.getResponse();  
			  
			  resp_code=result.getPropertyCount();
			  if(resp_code >0)
			  {
				  
			  if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
					{
				    	  lang.setErrorDesc(result.getProperty("ErrorDesc").toString());
				    }
			  
			  if(result.hasProperty("ChangedDate"))
				{
				    	  lang.setChangeDate(result.getProperty("ChangedDate").toString());
			        }
			  
			  // L_Entity is the list container name in this reply; GetDistributors and
			  // GetDealerName read the same name into different entity types.
			  if(result.hasProperty("L_Entity"))
				{
					ArrayList<VoucherLanguage> LangList=new ArrayList<VoucherLanguage>(); 
					
					SoapObject Langs=(SoapObject)result.getProperty("L_Entity");
					
				    if(Langs !=null)
					{
						int Count=Langs.getPropertyCount();
						
						for(int j=0;j<Count;j++)
						{
							SoapObject lge=(SoapObject)Langs.getProperty(j);
							
							VoucherLanguage tmp_lge=new VoucherLanguage();
							
							if(lge.hasProperty("ID"))
							{
								tmp_lge.setID(lge.getProperty("ID").toString());
							}
							
							if(lge.hasProperty("NameEng"))
							{
								tmp_lge.setNameEn(lge.getProperty("NameEng").toString());
							}
							
							if(lge.hasProperty("NameAra"))
							{
								tmp_lge.setNameAr(lge.getProperty("NameAra").toString());
							}
							
							if(lge.hasProperty("MobileNo"))
							{
								tmp_lge.setMobileNo(lge.getProperty("MobileNo").toString());
							}
							
							LangList.add(tmp_lge);
							
						}
					}
					
						lang.setVoucherLanguage(LangList);
					  
				  
				}
			  }
			  		   
			  		   
		  }
		  catch(Exception s){
			  resp_code=-1;
		  }
		  
		  
		  return resp_code;
	}

   /**
    * Submits a batch order: each OrderDetails in OrderList becomes an OrderList child of an
    * OrderDetails element, and online is fixed to 0. Returns the property count or -1. An empty
    * OrderList sends an empty OrderDetails element, and a null OrderList throws before anything is
    * sent.
    */
   public static int StockRequest(String user_id, String acc_id, ArrayList<OrderDetails> OrderList, String lang, String version, StockRequestResponse response) 
    	 {
    		  SoapObject request = null;
    		  int resp_code=0;
    		  try
    		  {
    			  request=createSoapObj(strMethodStockRequest);
    			  
    			  request.addProperty("UserID", user_id);
    			  request.addProperty("AccountID", acc_id);
    			  
    			  // Wrapper element in strNamespace; each OrderDetails inside it is written by the
    			  // envelope's serializer when the call is made.
    			  SoapObject Orders = new SoapObject(strNamespace, "OrderDetails");
    			
    			  for(OrderDetails order : OrderList) {
    				  Orders.addProperty("OrderList", order);
    			    }
    			  
    			 // ksoap2 writes properties in the order they are added, so the wrapper sits
    			 // between AccountID and online in the XML.
    			 request.addSoapObject(Orders);
    			  
    			  // online goes out as the integer 0 here, while OnlineStockRequest sends the
    			  // string "1" under the same name.
    			  request.addProperty("online", 0);
    			  request.addProperty("VersionName", version);
    			  // Here lang comes from the fourth argument, and version, the fifth, is sent as
    			  // VersionName.
    			  request.addProperty("Language", lang.toUpperCase());
    			  request.addProperty("WSUserName",strCredUser);
   				  request.addProperty("WSPassword",strCredPass);
   				  
    			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
    	          
    	          // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse(); 
    	          
    			  resp_code=result.getPropertyCount();
    			  if(resp_code >0)
    			  {
    					 
    					 
    					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
    					{
    				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
    				    	  
    				    }
    					 
    					if(result.hasProperty("Status"))
    					{
    				    	  response.setStatus(result.getProperty("Status").toString());
    				        }
    					 
    					 if(result.hasProperty("Message"))
    					{
    				    	  response.setMessage(result.getProperty("Message").toString());
    				        }
    					 
    					 if(result.hasProperty("ReferenceNo"))
   					     {
    							// ReferenceNo is kept as text for the caller to use with later
    							// calls on the order.
    							response.setReferenceNo(result.getProperty("ReferenceNo").toString());
    				         }
				  
    					 if(result.hasProperty("TotalRequested"))
    					 {
    						// The three totals are copied as text without the empty test.
    						response.setTotalRequested(result.getProperty("TotalRequested").toString());    
    					 }
    					 
    					 if(result.hasProperty("TotalReserved"))
    					 {
    						 response.setTotalReserved(result.getProperty("TotalReserved").toString());    
    					 }
    					 
    					 if(result.hasProperty("TotalAmountReserved"))
    					 {
    						 response.setTotalAmountReserved(result.getProperty("TotalAmountReserved").toString());    
    					 }
    			 }
    			 
    		  }
    		  catch(Exception s)
    		  {
    			  resp_code=-1;
    		  }
    		  
    		  
    		  return resp_code;
    	 }
    	 
    /**
     * Cancels the order ref_id under the given account and copies ErrorDesc and Message into
     * response. Status is not read here, although StockRequest and ChangeDownloadFlag fill it on
     * the same type. Returns the property count or -1.
     */
    public static int CancelOrder(String user_id, String acc_id, String ref_id,String lang, String version, StockRequestResponse response) 
    	 {
    		  SoapObject request = null;
    		  int resp_code=0;
    		  try
    		  {
    			  request=createSoapObj(strMethodCancelOrder);
    			  
    			  request.addProperty("UserID", user_id);
    			  request.addProperty("AccountID", acc_id);
    			  // The element name RefrenceID must match the service's parameter exactly,
    			  // spelling included.
    			  request.addProperty("RefrenceID", ref_id);
    			  request.addProperty("VersionName", version);
    			  request.addProperty("Language", lang.toUpperCase());
    			  request.addProperty("WSUserName",strCredUser);
    			  request.addProperty("WSPassword",strCredPass);

    			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                 
    			  resp_code=result.getPropertyCount();
    			  if(resp_code >0)
    			  {
    					 
    					 
    					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
    					{
    				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
    				    }
    					
    					 if(result.hasProperty("Message"))
    					{
    				    	  response.setMessage(result.getProperty("Message").toString());
    				        } 
    					 			 
    			 }
    			 
    		  }
    		  catch(Exception s)
    		  {
    			  resp_code=-1;
    		  }
    		  
    		  
    		  return resp_code;
    	 }
    	 
    	 
    /**
     * Downloads an order: the reply carries a Key and a PINS list, each PIN with serial number,
     * service, provider, expiry date, code and amount. Note the argument order: version comes
     * before lang here, the reverse of CancelOrder's. Returns the property count or -1.
     */
    public static int DownloadOrder(String user_id, String acc_id, String ref_id,String version, String lang, DownloadOrder order) 
    	 {
    		  SoapObject request = null;
    		  int resp_code=0;
    		  try
    		  {
    			  request=createSoapObj(strMethodDownloadOrder);
    			  
    			  request.addProperty("UserID", user_id);
    			  request.addProperty("AccountID", acc_id);
    			  request.addProperty("RefrenceID", ref_id);
    			  request.addProperty("VersionName", version);
    			  request.addProperty("Language", lang.toUpperCase());
    			  request.addProperty("WSUserName",strCredUser);
    			  request.addProperty("WSPassword",strCredPass);
    			  
    			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                
    			  resp_code=result.getPropertyCount();
    			  if(resp_code >0)
    			  {
    					 
    					 
    					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
    					{
    				    	  order.setErrorDesc(result.getProperty("ErrorDesc").toString());
    				    	  
    				    }
    					 
    					if(result.hasProperty("Key"))
    					{
    				    	  // Key is stored as received, next to the PINs, with no processing in
    				    	  // this class.
    				    	  order.setKey(result.getProperty("Key").toString());
    				        }
    					 
    					 if(result.hasProperty("PINS"))
     					{
    						 // A fresh list each call, so order's earlier PINs are replaced rather
    						 // than added to.
    						 ArrayList<Pin> pins = new ArrayList<Pin>();
     				    	  SoapObject pinList=(SoapObject)result.getProperty("PINS");
     				    	  
     				    	  if(pinList !=null)
     				    	  {
     				    		  int pin_count=pinList.getPropertyCount();
     				    		  
     				    		  for(int p=0;p<pin_count;p++)
     				    		  {
     				    			 // No null check on each child, so a null PIN entry aborts the
     				    			 // call with -1 and leaves order's PIN list as it was.
     				    			 SoapObject pin=(SoapObject)pinList.getProperty(p);
     				    			 
     				    			Pin tmp_pin=new Pin();
     				    			 
     				    			if(pin.hasProperty("SerialNo"))
        					    	{
     				    				tmp_pin.setSerialNo(pin.getProperty("SerialNo").toString());
        					    	}
     				    			
     				    			if(pin.hasProperty("ServiceID"))
        					    	{
     				    				tmp_pin.setServiceID(pin.getProperty("ServiceID").toString());
        					    	}
     				    			
     				    			if(pin.hasProperty("ServiceProvider"))
        					    	{
     				    				tmp_pin.setServiceProvider(pin.getProperty("ServiceProvider").toString());
        					    	}
     				    			
     				    			if(pin.hasProperty("ExpiryDate"))
        					    	{
     				    				tmp_pin.setExpiryDate(pin.getProperty("ExpiryDate").toString());
        					    	}
     				    			
     				    			if(pin.hasProperty("Code"))
        					    	{
     				    				tmp_pin.setCode(pin.getProperty("Code").toString());
        					    	}
     				    			
     				    			if(pin.hasProperty("Amount"))
     					  			{
     								tmp_pin.setAmount(pin.getProperty("Amount").toString());
        					    	}
     				    			
     				    			pins.add(tmp_pin); 
     				    		  }
     				    		  
     				    	  }
     				    	 
     				    	  // Called whenever PINS is present; an empty PINS element gives an
     				    	  // empty list.
     				    	  order.setPin(pins);
    				        }
    			 }
    			 
    		  }
    		  catch(Exception s)
    		  {
    			  resp_code=-1;
    		  }
    		  
    		  
    		  return resp_code;
    	 }

   /**
    * Sends the new DownloadFlag for order ref_id and reads ErrorDesc, Message and Status back. The
    * flag travels as a string, and the service decides which values it accepts. Returns the
    * property count or -1.
    */
   public static int ChangeDownloadFlag(String user_id, String acc_id, String ref_id, String flag,String version, String lang, StockRequestResponse response) 
    	 {
    		  SoapObject request = null;
    		  int resp_code=0;
    		  try
    		  {
    			  request=createSoapObj(strMethodChangeDownloadFlag);
    			  
    			  request.addProperty("UserID", user_id);
    			  request.addProperty("AccountID", acc_id);
    			  request.addProperty("RefrenceID", ref_id);
    			  // Placed between RefrenceID and VersionName, because the XML follows insertion
    			  // order.
    			  request.addProperty("DownloadFlag", flag);
    			  request.addProperty("VersionName", version);
    			  request.addProperty("Language", lang.toUpperCase());
    			  request.addProperty("WSUserName",strCredUser);
    			  request.addProperty("WSPassword",strCredPass);
    			  
    			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                
    			  resp_code=result.getPropertyCount();
    			  if(resp_code >0)
    			  {
    					 
    					 
    					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
    					{
    				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
    				    	  
    				    }
    					 
    					if(result.hasProperty("Message"))
    					{
    				    	  response.setMessage(result.getProperty("Message").toString());
    				        }
    					 
    					 if(result.hasProperty("Status"))
    					{
    				    	  response.setStatus(result.getProperty("Status").toString());
    				        }
    					
    					
    			 }
    			 
    		  }
    		  catch(Exception s)
    		  {
    			  resp_code=-1;
    		  }
    		  
    		  
    		  return resp_code;
    	 }

   /**
    * Sends both the user ID and the username along with the old and new passwords, then reads
    * ErrorDesc and Message. Nothing checks the new password here, so any rule on it is applied by
    * the service. Returns the property count or -1.
    */
   public static int ChangePassword(String user_id,String username, String oldPass, String newPass,String version, String lang, RequestResponse response) 
   	 {
   		  SoapObject request = null;
   		  int resp_code=0;
   		  try
   		  {
   			  request=createSoapObj(strMethodChangePassword);
   			  
   			  request.addProperty("UserID", user_id);
   			  request.addProperty("UserName", username);
   			  request.addProperty("OldPassword", oldPass);
   			  request.addProperty("NewPassword", newPass);
   			  request.addProperty("VersionName", version);
   			  request.addProperty("Language", lang.toUpperCase());
   			  request.addProperty("WSUserName",strCredUser);
   			  request.addProperty("WSPassword",strCredPass);
   			  
   			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
              
              // get the response value
              SoapObject result = (SoapObject)envelope.getResponse();
            
   			  // A reply holding only Message returns 1; callers tell success from failure by
   			  // ErrorDesc, not by this number.
   			  resp_code=result.getPropertyCount();
   			  if(resp_code >0)
   			  {
   					 
   					 
   					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
   					{
   				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
   				    	  
   				    }
   					 
   					if(result.hasProperty("Message"))
   					{
   				    	  response.setMessage(result.getProperty("Message").toString());
   				        }
   					
   					
   			 }
   			 
   		  }
   		  catch(Exception s)
   		  {
   			  resp_code=-1;
   		  }
   		  
   		  
   		  return resp_code;
   	 }
   	 
   /**
    * Requests qty items of one service with online set to "1" and reads the PINs returned into
    * response, a DownloadOrder, parsing them the same way DownloadOrder does. The withoutprinting,
    * isNickname and TargetMobile values are added after the credentials, so they come last in the
    * XML. Returns the property count or -1.
    */
   public static int OnlineStockRequest(String user_id,String acc_id, String serv_id, String serv_prov_id,String qty, String version, String lang,DownloadOrder response,String withoutprinting,String isNickname,String targetmobile) 
 	 {
 		  SoapObject request = null;
 		  int resp_code=0;
 		  try
 		  {
 			  request=createSoapObj(strMethodOnlineStockRequest);
 			  
 			  request.addProperty("UserID", user_id);
 			  request.addProperty("AccountID", acc_id);
 			  request.addProperty("ServiceID", serv_id);
 			  request.addProperty("ServiceProviderID", serv_prov_id);
 			  request.addProperty("Qty", qty);
 			  // Sent as the string "1", whereas StockRequest sends the integer 0 under the same
 			  // property name.
 			  request.addProperty("online", "1");
 			  request.addProperty("VersionName", version);
 			  request.addProperty("Language", lang.toUpperCase());
 			  request.addProperty("WSUserName",strCredUser);
 			  request.addProperty("WSPassword",strCredPass);
 			  // These three go in after the credentials because properties keep insertion order in
 			  // the XML.
 			  request.addProperty("withoutprinting", withoutprinting);
 			 request.addProperty("isNickname", isNickname);
			  request.addProperty("TargetMobile", targetmobile);
 			  
 			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
               
               // get the response value
               SoapObject result = (SoapObject)envelope.getResponse();
           
 			  resp_code=result.getPropertyCount();
 			  if(resp_code >0)
 			  {
 					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
 					{
 				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
 				    	  
 				    }
 					 
 					if(result.hasProperty("Key"))
 					{
 						response.setKey(result.getProperty("Key").toString());
 				    	  
 				    }
 					 
 					if(result.hasProperty("Message"))
 					{
 						// Message is read here but not in DownloadOrder, although both methods
 						// fill the same type.
 						response.setMessage(result.getProperty("Message").toString());
 				    	  
 				    }
 					
 					
 					if(result.hasProperty("PINS"))
 					{
						 ArrayList<Pin> pins = new ArrayList<Pin>();
				    	  SoapObject pinList=(SoapObject)result.getProperty("PINS");
				    	  
				    	  if(pinList !=null)
				    	  {
				    		  int pin_count=pinList.getPropertyCount();
				    		  
				    		  for(int p=0;p<pin_count;p++)
				    		  {
				    			 // As in DownloadOrder, a null child makes the call return -1
				    			 // before the PIN list is stored.
				    			 SoapObject pin=(SoapObject)pinList.getProperty(p);
				    			 
				    			Pin tmp_pin=new Pin();
				    			 
				    			if(pin.hasProperty("SerialNo"))
   					    	{
				    				tmp_pin.setSerialNo(pin.getProperty("SerialNo").toString());
   					    	}
				    			
				    			if(pin.hasProperty("ServiceID"))
   					    	{
				    				tmp_pin.setServiceID(pin.getProperty("ServiceID").toString());
   					    	}
				    			
				    			if(pin.hasProperty("ServiceProvider"))
   					    	{
				    				tmp_pin.setServiceProvider(pin.getProperty("ServiceProvider").toString());
   					    	}
				    			
				    			if(pin.hasProperty("ExpiryDate"))
   					    	{
				    				tmp_pin.setExpiryDate(pin.getProperty("ExpiryDate").toString());
   					    	}
				    			
				    			if(pin.hasProperty("Code"))
   					    	{
				    				tmp_pin.setCode(pin.getProperty("Code").toString());
   					    	}
				    			
				    			if(pin.hasProperty("Amount"))
   					  			{
				    				tmp_pin.setAmount(pin.getProperty("Amount").toString());
   					    	}
				    			
				    			pins.add(tmp_pin); 
				    		  }
				    		  
				    	  }
				    	 
				    	  // The PIN list is replaced only when PINS is present.
				    	  response.setPin(pins);
 					}
 			 }
 			 
 		  }
 		  catch(Exception s)
 		  {
 			  resp_code=-1;
 		  }
 		  
 		  
 		  return resp_code;
 	 }
 	 
 	 
  /**
   * Requests a direct top-up of amount for target_mobile and reads Status and a TopupDetail list.
   * Each detail's mobile number is not taken from the reply but rebuilt from target_mobile with a
   * prefix chosen by isNickname. Returns the property count or -1.
   */
  public static int DirectTopup(String user_id,String acc_id, String mobile_id,String serv_id, String serv_prov_id,String amount, String target_mobile, String lang, String version,TopUps response,String withoutprinting,String isNickname) 
 	 {
 		  SoapObject request = null;
 		  int resp_code=0;
 		  try
 		  {
 			  request=createSoapObj(strMethodDirectTopup);
 			  
 			  request.addProperty("UserID", user_id);
 			  request.addProperty("AccountID", acc_id);
 			  request.addProperty("MobileID", mobile_id);
 			  request.addProperty("ServiceID", serv_id);
 			  request.addProperty("ServiceProviderID", serv_prov_id);
 			  // Amount goes out as the caller's text, with no parsing or range check here.
 			  request.addProperty("Amount",amount);
 			  request.addProperty("TargetMobile", target_mobile);
 			  request.addProperty("VersionName", version);
 			  request.addProperty("Language", lang.toUpperCase());
 			  request.addProperty("WSUserName",strCredUser);
 			  request.addProperty("WSPassword",strCredPass);
 		      request.addProperty("withoutprinting", withoutprinting);
 			  request.addProperty("isNickname", isNickname);
			  
 			  
 			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
               
               // get the response value
               SoapObject result = (SoapObject)envelope.getResponse();
           
 			  resp_code=result.getPropertyCount();
 			  if(resp_code >0)
 			  {
 					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
 					{
 				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
 				    	  
 				    }
 					 
 					if(result.hasProperty("Status"))
 					{
 						response.setStatus(result.getProperty("Status").toString());
 				        }
 					 
 					if(result.hasProperty("TopupDetail"))
 					{
 						ArrayList<TopUp> top_ups=new ArrayList<TopUp>(); 
 						
 						// Every child of TopupDetail becomes a TopUp, and a null child throws.
 						SoapObject topupdetails=(SoapObject)result.getProperty("TopupDetail");
 						
 					   if(topupdetails !=null)
 						{
 							int Count=topupdetails.getPropertyCount();
 							
 							for(int j=0;j<Count;j++)
 							{
 								SoapObject topup=(SoapObject)topupdetails.getProperty(j);
 								
 								TopUp tmp_topups=new TopUp();
 								
 								if(topup.hasProperty("SubcriberNo"))
 								{
 									tmp_topups.setSubcriberNo(topup.getProperty("SubcriberNo").toString());
 								}
 								
 								if(topup.hasProperty("Amount"))
 								{
 									tmp_topups.setAmount(topup.getProperty("Amount").toString());
 								}
 								
 								if(topup.hasProperty("NewBalance"))
 								{
 									tmp_topups.setNewBalance(topup.getProperty("NewBalance").toString());
 								}
 								
 								if(topup.hasProperty("ExpiryDate"))
 								{
 									tmp_topups.setExpiryDate(topup.getProperty("ExpiryDate").toString());
 								}
 								
 								if(topup.hasProperty("ReferenceNo"))
 								{
 									tmp_topups.setReferenceNo(topup.getProperty("ReferenceNo").toString());
 								}
 								
 								if(topup.hasProperty("ZainReferenceNo"))
 								{
 									tmp_topups.setZainReferenceNo(topup.getProperty("ZainReferenceNo").toString());
 								}
 								
 								// isNickname is trimmed and compared with "0": "0" and " 0 " pick
 								// the first prefix, while anything else, including "1" or an empty
 								// string, picks the second. A null isNickname throws here, after
 								// the reply has arrived, so a result of -1 does not show that the
 								// service left the request unprocessed.
 								if(isNickname.trim().equals("0"))
 								{
 									tmp_topups.setMobileNo("MOPREFIX:"+ target_mobile);
 								}
 								else
 								{
 									tmp_topups.setMobileNo("NICKPREFIX:"+ target_mobile);
 								}
 								
 								top_ups.add(tmp_topups);
 								
 							}
 						}
 						
 						// Set only when TopupDetail is present; an empty element stores an empty
 						// list.
 						response.setTopup(top_ups);
 					}
 			 }
 			 
 		  }
 		  catch(Exception s)
 		  {
 			  resp_code=-1;
 		  }
 		  
 		  
 		  return resp_code;
 	 }
 	 
  /**
   * Uploads the serials in syncedserials, each as a SynchedSerials child of an AllSynchedSerials
   * element, then reads ErrorDesc, Status and Message. Returns the property count or -1, and a
   * null list throws before anything is sent.
   */
  public static int SynchStockAndSales(String user_id,String acc_id, String mobile_id,ArrayList<AllSynchedSerials> syncedserials, String version, String lang, RequestResponse response) 
  	 {
  		  SoapObject request = null;
  		  int resp_code=0;
  		  try
  		  {
  			  request=createSoapObj(strMethodSynchStockAndSales);
  			  
  			  request.addProperty("UserID", user_id);
  			  request.addProperty("AccountID", acc_id);
  			  
  			  SoapObject AllSSerials = new SoapObject(strNamespace, "AllSynchedSerials");
  			
  			  for(AllSynchedSerials serial : syncedserials){
  				AllSSerials.addProperty("SynchedSerials", serial);
			    }
  			  
  			  // Goes in after AccountID and before MobileID, which sets where the list appears in
  			  // the XML.
  			  request.addSoapObject(AllSSerials);
  			  
  			  request.addProperty("MobileID", mobile_id);
  			  request.addProperty("VersionName", version);
  			  request.addProperty("Language", lang.toUpperCase());
  			  request.addProperty("WSUserName",strCredUser);
  			  request.addProperty("WSPassword",strCredPass);
  			  
  			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                
                // get the response value
                SoapObject result = (SoapObject)envelope.getResponse();
            
  			  // The count is all that comes back besides the three text fields; nothing says which
  			  // serials were accepted.
  			  resp_code=result.getPropertyCount();
  			  if(resp_code >0)
  			  {
  					 
  					 
  					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
  					{
  				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
  				    	  
  				    }
  					 
  					if(result.hasProperty("Status"))
  					{
  				    	  response.setStatus(result.getProperty("Status").toString());
  				        }
  					 
  					if(result.hasProperty("Message"))
  					{
  						response.setMessage(result.getProperty("Message").toString());
  				    	  
  				    }
  			 }
  			 
  		  }
  		  catch(Exception s)
  		  {
  			  resp_code=-1;
  		  }
  		  
  		  
  		  return resp_code;
  	 }
  	 
  /**
   * Asks the service to block an item selected by type and itemNumber, then copies Message,
   * Status, RefNo and the blocked totals into block_info. Returns the property count, or -1, boxed
   * as an Integer, so the value is never null.
   */
  public static Integer doBlockingFunction(String userID,String accountID,String type, String itemNumber,String language,String version,Block_Entity block_info) 
    {
	   SoapObject request = null;
	   int resp_code=0;
       
          try {             
        	      request=createSoapObj(strMethodBlocking);
        	      
        	      request.addProperty("UserID",userID);
        	      request.addProperty("AccountID",accountID);
        	      // Type and ItemNo are passed as text; the service defines which items each Type
        	      // value selects.
        	      request.addProperty("Type",type);
        	      request.addProperty("ItemNo",itemNumber);
        	      request.addProperty("Language",language.toUpperCase());
        	      request.addProperty("VersionName",version);
        	      request.addProperty("WSUserName",strCredUser);
        	      request.addProperty("WSPassword",strCredPass);
        	      
        	      SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                  
                  resp_code=result.getPropertyCount();
                  if(resp_code >0)
  			      {
                	  if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
   					  {
                		  block_info.setErrorDesc(result.getProperty("ErrorDesc").toString());
     				  }   
                	  
                	  if(result.hasProperty("Message"))
   					  {
                		  block_info.setMessage(result.getProperty("Message").toString());
     				  }
                	  
              	       if(result.hasProperty("Status"))
       					{
              	    	  block_info.setStatus(result.getProperty("Status").toString());
         				}
                	  
                	  if(result.hasProperty("RefNo"))
   					 {
                		  block_info.setRefNo(result.getProperty("RefNo").toString());
     				 }  
                	  
                	  if(result.hasProperty("TotalBlockedAmount"))
     				 {
                		  // The blocked amount and count stay text, as received.
                		  block_info.setTotalBlockedAmount(result.getProperty("TotalBlockedAmount").toString());
     				 } 
                	  
                	  if(result.hasProperty("TotalBlockedCount"))
     				 {
                		  block_info.setTotalBlockedCount(result.getProperty("TotalBlockedCount").toString());
     				 } 
  			  }
          } 
          catch (Exception e) 
          {              
              resp_code=-1;
          }
		return resp_code;
    }
  	 
  /**
   * Submits a balance request for amount with a remark, then copies ErrorDesc, Status and Message,
   * each tested for the anyType{} empty marker. Returns the property count or -1, boxed as an
   * Integer.
   */
  public static Integer requestBalance(String userID,String accountID,String amount,String remark,String language,String version,RequestResponse response) 
    {
	   SoapObject request = null;
	   int resp_code=0;
       
          try {             
        	      request=createSoapObj(strMethodrequestbalance);
        	      
        	      request.addProperty("UserID",userID);
        	      request.addProperty("AccountID",accountID);
        	      // Amount and Remark are passed as given; an empty remark still sends an empty
        	      // element.
        	      request.addProperty("Amount",amount);
        	      request.addProperty("Remark",remark);
        	      request.addProperty("Language",language.toUpperCase());
        	      request.addProperty("VersionName",version);
        	      request.addProperty("WSUserName",strCredUser);
        	      request.addProperty("WSPassword",strCredPass);
        	      
        	      SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                  
                  resp_code=result.getPropertyCount();
                  if(resp_code >0)
  			      {
                	  if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
   					  {
                		  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
     				  }   
                	  
                	       if(result.hasProperty("Status") && !result.getProperty("Status").toString().equals("anyType{}"))
       					   {
                	    	   response.setStatus(result.getProperty("Status").toString());
         				   }
                	       
                	       if(result.hasProperty("Message") && !result.getProperty("Message").toString().equals("anyType{}"))
      					   {
                	    	   response.setMessage(result.getProperty("Message").toString());
        				   }
                	       
                	     
  			  }
          } 
          catch (Exception e) 
          {              
              resp_code=-1;
          }
		return resp_code;
    }
  	 
  /**
   * Lists the caller's own balance requests between fromdate and todate, filtered by status, and
   * replaces response's list when L_BalReq is present. Returns the property count or -1, boxed as
   * an Integer.
   */
  public static Integer getRequestsInfo(String userID,String accountID,String fromdate,String todate,String status,String language,String version,BigRequestInfo response) 
    {
	   SoapObject request = null;
	   int resp_code=0;
       
          try {             
        	      request=createSoapObj(strMethodGetMyRequests);
        	      
        	      request.addProperty("UserID",userID);
        	      request.addProperty("AccountID",accountID);
        	      request.addProperty("FromDate",fromdate);
        	      request.addProperty("ToDate",todate);
        	      request.addProperty("Status",status);
        	      request.addProperty("VersionName",version);
        	      request.addProperty("Language",language.toUpperCase());
        	      request.addProperty("WSUserName",strCredUser);
      			  request.addProperty("WSPassword",strCredPass);
        	      
        	      SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                  
                  resp_code=result.getPropertyCount();
                  if(resp_code >0)
   			      {
                	  if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
					  {
                		  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
   				      }
                	  
                	  if(result.hasProperty("L_BalReq"))
  					  {
                		  ArrayList<BalanceRequestInfo> requests=new ArrayList<BalanceRequestInfo>();
  						
  						SoapObject balReqs=(SoapObject)result.getProperty("L_BalReq");
  						
  					    if(balReqs !=null)
  						{
  							int Count=balReqs.getPropertyCount();
  							
  							for(int j=0;j<Count;j++)
  							{
  								// Each child becomes one BalanceRequestInfo, and a null child
  								// aborts the call with -1.
  								SoapObject balReq=(SoapObject)balReqs.getProperty(j);
  								
  								BalanceRequestInfo tmp_balreq=new BalanceRequestInfo();
  								
  								if(balReq.hasProperty("reqdate") && !balReq.getProperty("reqdate").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqdate(balReq.getProperty("reqdate").toString());
  								}
  								
  								// The reply spells this OLDBalance, while getMerchantsRequestsInfo
  								// reads OldBalance for the same setter, so the two parsers cannot
  								// be swapped.
  								if(balReq.hasProperty("OLDBalance") && !balReq.getProperty("OLDBalance").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setOld_balance(balReq.getProperty("OLDBalance").toString());
  								}
  								
  								if(balReq.hasProperty("NewBalance") && !balReq.getProperty("NewBalance").toString().equals("anyType{}"))
  								{
  								     tmp_balreq.setNew_balance(balReq.getProperty("NewBalance").toString());
  								}
  								
  								if(balReq.hasProperty("reqtime") && !balReq.getProperty("reqtime").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqtime(balReq.getProperty("reqtime").toString());
  								}
  								
  								if(balReq.hasProperty("reqstatus") && !balReq.getProperty("reqstatus").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqstatus(balReq.getProperty("reqstatus").toString());
  								}
  								
  								if(balReq.hasProperty("reqamount") && !balReq.getProperty("reqamount").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqamount(balReq.getProperty("reqamount").toString());
  								}
  								
  								if(balReq.hasProperty("reqrefno") && !balReq.getProperty("reqrefno").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqrefno(balReq.getProperty("reqrefno").toString());
  								}
  								
  								if(balReq.hasProperty("reqrejectedreason") && !balReq.getProperty("reqrejectedreason").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqrejectedreason(balReq.getProperty("reqrejectedreason").toString());
  								}
  								
  								if(balReq.hasProperty("AccountName") && !balReq.getProperty("AccountName").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setAccountName(balReq.getProperty("AccountName").toString());
  								}
  								
  								// Every field here is tested for anyType{}, so an empty element
  								// leaves the entity's starting value instead of that literal text.
  								requests.add(tmp_balreq);
  								  								
  							}
  						}
  						
  						response.setRequests(requests);
  						
  					  }
  			  }
          } 
          catch (Exception e) 
          {             
              resp_code=-1;
          }
		return resp_code;
    }
  	 
  /**
   * Fetches the distributor list for the account. DistributorID always goes out as an empty
   * string, so no single distributor is selected by this call. Returns the property count or -1.
   */
  public static int GetDistributors(String user_id,String acc_id, String lang, String version, Distributors distributors) 
   {
 		  SoapObject request = null;
 		  int resp_code=0;
 		  try
 		  {
 			  request=createSoapObj(strMethodGetDistributors);
 			  
 			  request.addProperty("UserID", user_id);
 			  request.addProperty("AccountID", acc_id);
 			  request.addProperty("DistributorID", "");
 			  request.addProperty("VersionName", version);
 			  request.addProperty("Language", lang.toUpperCase());
 			  request.addProperty("WSUserName",strCredUser);
 			  request.addProperty("WSPassword",strCredPass);
 			  
 			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
              
             // get the response value
              SoapObject result = (SoapObject)envelope.getResponse(); 
 			  
 			  resp_code=result.getPropertyCount();
 			  if(resp_code >0)
 			  {
 				  

 			  if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
 					{
 				      distributors.setErrorDesc(result.getProperty("ErrorDesc").toString());
 				    }
 			  
 			  if(result.hasProperty("ChangedDate"))
 				{
 				  	  // Stored without the empty test, unlike the same field in GetDealerName.
 				  	  distributors.setChangeDate(result.getProperty("ChangedDate").toString()); 
 			        }
 			  
 			  if(result.hasProperty("L_Entity"))
 				{
 					// This local list is named Distributors, so within this block that name means
 					// the list, not the imported type.
 					ArrayList<Distributor> Distributors=new ArrayList<Distributor>(); 
 					
 					SoapObject Dists=(SoapObject)result.getProperty("L_Entity");
 					
 				   if(Dists !=null)
 					{
 						int Count=Dists.getPropertyCount();
 						
 						for(int j=0;j<Count;j++)
 						{
 							SoapObject dist=(SoapObject)Dists.getProperty(j);
 							
 							Distributor tmp_dist=new Distributor();
 							
 							if(dist.hasProperty("ID"))
 							{
 								tmp_dist.setID(dist.getProperty("ID").toString());
 							}
 							
 							if(dist.hasProperty("NameEng"))
 							{
 								tmp_dist.setNameEn(dist.getProperty("NameEng").toString());
 							}
 							
 							if(dist.hasProperty("NameAra"))
 							{
 								tmp_dist.setNameAr(dist.getProperty("NameAra").toString());
 							}
 							
 							if(dist.hasProperty("MobileNo"))
 							{
 								tmp_dist.setMobileNo(dist.getProperty("MobileNo").toString());
 							}
 							
 							Distributors.add(tmp_dist);
 							
 						}
 					}
 					
 						// The list is replaced only when L_Entity is present.
 						distributors.setDistributor(Distributors);
 					  
 				  
 				}
 			  }
 			  		   
 			  		   
 		  }
 		  catch(Exception s){
 			  resp_code=-1;
 		  }
 		  
 		  
 		  return resp_code;
    }
  	 
  /**
   * Lists balance requests raised by merchants, optionally for one merchantID, and reads the extra
   * fields reqid, reqMID, reqMName, reqByUser and reqUpdatedBy, which getRequestsInfo does not
   * read. Returns the property count or -1, boxed as an Integer.
   */
  public static Integer getMerchantsRequestsInfo(String userID,String accountID,String fromdate,String todate,String status,String merchantID,String language,String version,BigRequestInfo response) 
    {
	   SoapObject request = null;
	   int resp_code=0;
       
          try {             
        	      request=createSoapObj(strMethodMerchantsRequests);
        	      
        	      request.addProperty("UserID",userID);
        	      request.addProperty("AccountID",accountID);
        	      request.addProperty("FromDate",fromdate);
        	      request.addProperty("ToDate",todate);
        	      request.addProperty("Status",status);
        	      // MerchantID is passed as given; the service decides what an empty value
        	      // selects.
        	      request.addProperty("MerchantID",merchantID);
        	      request.addProperty("VersionName",version);
        	      request.addProperty("Language",language.toUpperCase());
        	      request.addProperty("WSUserName",strCredUser);
      			  request.addProperty("WSPassword",strCredPass);
        	      
        	      SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
  
                  resp_code=result.getPropertyCount();
                  if(resp_code >0)
   			      {
                	  if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
					  {
                		  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
   				      }
                	  
                	  if(result.hasProperty("L_BalReq"))
  					  {
                		  ArrayList<BalanceRequestInfo> requests=new ArrayList<BalanceRequestInfo>();
  						
  						SoapObject balReqs=(SoapObject)result.getProperty("L_BalReq");
  						
  					    if(balReqs !=null)
  						{
  							int Count=balReqs.getPropertyCount();
  							
  							for(int j=0;j<Count;j++)
  							{
  								SoapObject balReq=(SoapObject)balReqs.getProperty(j);
  								
  								BalanceRequestInfo tmp_balreq=new BalanceRequestInfo();
  								
  							    if(balReq.hasProperty("reqdate") && !balReq.getProperty("reqdate").toString().equals("anyType{}"))
  								{
  								    tmp_balreq.setReqdate(balReq.getProperty("reqdate").toString());
  								}
  								
  							    if(balReq.hasProperty("reqtime") && !balReq.getProperty("reqtime").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqtime(balReq.getProperty("reqtime").toString());
  								}
  								
  							    // Read as OldBalance here, the spelling that differs from
  							    // getRequestsInfo's OLDBalance.
  							    if(balReq.hasProperty("OldBalance") && !balReq.getProperty("OldBalance").toString().equals("anyType{}"))
  								{
  								     tmp_balreq.setOld_balance(balReq.getProperty("OldBalance").toString());
  								}
  								
  							    if(balReq.hasProperty("NewBalance") && !balReq.getProperty("NewBalance").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setNew_balance(balReq.getProperty("NewBalance").toString());
  								}
  								
  							    if(balReq.hasProperty("reqstatus") && !balReq.getProperty("reqstatus").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqstatus(balReq.getProperty("reqstatus").toString());
  								}
  								
  								if(balReq.hasProperty("reqamount") && !balReq.getProperty("reqamount").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqamount(balReq.getProperty("reqamount").toString());
  								}
  								
  								if(balReq.hasProperty("reqrefno") && !balReq.getProperty("reqrefno").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqrefno(balReq.getProperty("reqrefno").toString());
  								}
  								
  								if(balReq.hasProperty("reqrejectedreason") && !balReq.getProperty("reqrejectedreason").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqrejectedreason(balReq.getProperty("reqrejectedreason").toString());
  								}
  								
  							    if(balReq.hasProperty("reqid") && !balReq.getProperty("reqid").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqid(balReq.getProperty("reqid").toString());
  								}
  								
  								if(balReq.hasProperty("reqMID") && !balReq.getProperty("reqMID").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqMID(balReq.getProperty("reqMID").toString());
  								}
  								
  								if(balReq.hasProperty("reqMName") && !balReq.getProperty("reqMName").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqMName(balReq.getProperty("reqMName").toString());
  								}
  								
  								if(balReq.hasProperty("reqByUser") && !balReq.getProperty("reqByUser").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqByUser(balReq.getProperty("reqByUser").toString());
  								}
  								
  								if(balReq.hasProperty("reqUpdatedBy") && !balReq.getProperty("reqUpdatedBy").toString().equals("anyType{}"))
  								{
  									tmp_balreq.setReqUpdatedBy(balReq.getProperty("reqUpdatedBy").toString());
  								}
  							
  								requests.add(tmp_balreq);
  								  								
  							}
  						}
  						
  						// response's list is replaced only when L_BalReq is present, the same as
  						// in getRequestsInfo.
  						response.setRequests(requests);
  		    		  
  					  }
  					

  			     }
          } 
          catch (Exception e) 
          {             
              resp_code=-1;
          }
		return resp_code;
    }
	
  /**
   * Moves Amount from SourceAccountID to DestinationAccountID with a transfer type, then copies
   * ErrorDesc and Message. Amount goes out as the exact text given. Returns the property count or
   * -1.
   */
  public static int Transfer(String UserID,String SourceAccountID,String DestinationAccountID,String Amount,String Type,String VersionName,String Language,RequestResponse response) 
  	 {
  		  SoapObject request = null;
  		  int resp_code=0;
  		  try
  		  {
  			  request=createSoapObj(strMethodTransfer);
  			  
  			  request.addProperty("UserID",UserID);
  			  request.addProperty("AccountID",SourceAccountID);
  			  // The destination goes out as DestinationAccount, and the source account takes the
  			  // usual AccountID slot.
  			  request.addProperty("DestinationAccount",DestinationAccountID);
  			  request.addProperty("Amount",Amount);
  			  request.addProperty("TransferType",Type);
  			  request.addProperty("VersionName",VersionName);
  			  request.addProperty("Language",Language.toUpperCase());
  			  request.addProperty("WSUserName",strCredUser);
  			  request.addProperty("WSPassword",strCredPass);
  			  
  			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
               
  			  resp_code=result.getPropertyCount();
  			  if(resp_code >0)
  			  {
  					  
  					 
  					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
  					{
  				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
  				        }
  					 
  					 if(result.hasProperty("Message"))
  					{
  				    	  response.setMessage(result.getProperty("Message").toString());
  				        } 
  					
  			    
 			  }
  			 
  		  }
  		  catch(Exception s)
  		  {
  			  resp_code=-1;
  		  }
  		  
  		  
  		  return resp_code;
  	 }
 
  /**
   * Sends a status change for one merchant balance request: mrchID is sent as TransactionId, type
   * as Status and remark as RejectionReason. Returns the property count or -1, boxed as an
   * Integer.
   */
  public static Integer requestAction(String userID,String accountID,String mrchID,String type,String remark,String language,String version,RequestResponse response) 
  {
  
     SoapObject request = null;
     int resp_code=0;
     
    try {                 
          request=createSoapObj(strMethodrequestaction);
          
          request.addProperty("UserID",userID);
          request.addProperty("AccountID",accountID);
          // The parameter named mrchID fills TransactionId; the two names do not match.
          request.addProperty("TransactionId",mrchID);
          request.addProperty("Status",type);
          request.addProperty("RejectionReason",remark);
          request.addProperty("Language",language.toUpperCase());
          request.addProperty("VersionName",version);
          request.addProperty("WSUserName",strCredUser);
    	  request.addProperty("WSPassword",strCredPass);
          
    	  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
          
          // get the response value
          SoapObject result = (SoapObject)envelope.getResponse();
          
          resp_code=result.getPropertyCount();
          if(resp_code >0)
          {                	  
           if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
        	{
                  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
                }
           
           
                // Message is tested for the anyType{} empty marker here, unlike the Message reads
                // in Transfer or DeleteUser.
                if(result.hasProperty("Message") && !result.getProperty("Message").toString().equals("anyType{}"))
                {
                   response.setMessage(result.getProperty("Message").toString());                         
            } 

          }   			  
     } 
     catch (Exception e) 
     {              
       resp_code=-1;
     }
   return resp_code;
  }
  /**
   * Fetches the users and terminals linked to the account: LUsers becomes User objects, each with
   * its non-main permissions, and LTerminal becomes Terminal objects. Each list on linkeduser is
   * replaced only when its property is present. Returns the property count or -1.
   */
  public static int GetLinkedUsers(String user_id,String acc_id, String terminal_id, String mobile_id,String version, String lang, LinkedUser linkeduser) 
   		{
 		  SoapObject request = null;
 		  int resp_code=0;
 		  try
 		  {
 			  request=createSoapObj(strMethodGetLinkedUsers);
 			  
 			  request.addProperty("UserID", user_id);
 			  request.addProperty("AccountID", acc_id);
 			  request.addProperty("TID", terminal_id);
 			  request.addProperty("MobileID", mobile_id);
 			  request.addProperty("Language", lang.toUpperCase());
 			  request.addProperty("VersionName", version);
 			  request.addProperty("WSUserName",strCredUser);
 			  request.addProperty("WSPassword",strCredPass);
 			  
 			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
              
             // get the response value
              SoapObject result = (SoapObject)envelope.getResponse();
 			  
 			  resp_code=result.getPropertyCount();
 			  if(resp_code >0)
 			  {
 				 if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
 				{
 					 linkeduser.setErrorDesc(result.getProperty("ErrorDesc").toString());
 				}
 			  
 			   if(result.hasProperty("LUsers"))
 				{
 					ArrayList<User> users = new ArrayList<User>();
 					
 					SoapObject L_Users = (SoapObject)result.getProperty("LUsers");
 					
 					if(L_Users !=null)
 					{
 						int Count=L_Users.getPropertyCount();
 						
 						for(int k=0;k<Count;k++)
 						{
 							// A null user entry throws, and the call returns -1 with no users
 							// stored.
 							SoapObject usr=(SoapObject)L_Users.getProperty(k);
 							
 							User tmp_usr=new User();
 							
 							if(usr.hasProperty("UserID"))
 							{
 								tmp_usr.setID(usr.getProperty("UserID").toString());
 							}
 							
 							if(usr.hasProperty("UserFullName"))
 							{
 							    tmp_usr.setFullName(usr.getProperty("UserFullName").toString());
 							}

 							
 							if(usr.hasProperty("UserPassword"))
 							{
 								// The linked user's password is copied into the User object
 								// exactly as received.
 								tmp_usr.setPassword(usr.getProperty("UserPassword").toString()); 
 							}
 							
 							if(usr.hasProperty("UserName"))
 							{
 								tmp_usr.setUserName(usr.getProperty("UserName").toString()); 
 							}
 							
 							if(usr.hasProperty("UserType"))
 							{
 								tmp_usr.setType(usr.getProperty("UserType").toString());
 							}
 							
 							if(usr.hasProperty("UserLocked"))
 							{
 								tmp_usr.setLocked(usr.getProperty("UserLocked").toString());
 							}
 							
 							if(usr.hasProperty("UserDisabled"))
							{
 								tmp_usr.setDisabled(usr.getProperty("UserDisabled").toString());
							}
 							
 							if(usr.hasProperty("UserRefrenceID"))
							{
 								tmp_usr.setReferenceID(usr.getProperty("UserRefrenceID").toString());
							}
 							
 							if(usr.hasProperty("UserIsMobile"))
							{
 								tmp_usr.setIsMobile(usr.getProperty("UserIsMobile").toString());
							}
 							
 							if(usr.hasProperty("UserFirstLogin"))
							{
 								tmp_usr.setFirstLogin(usr.getProperty("UserFirstLogin").toString());
							} 
 							
 							// Only phone number and email are tested for anyType{}; a linked
 							// user's other fields are copied as text even when empty.
 							if(usr.hasProperty("UserPhoneNumber") && !usr.getProperty("UserPhoneNumber").toString().equals("anyType{}"))
							{
 								tmp_usr.setPhoneNumber(usr.getProperty("UserPhoneNumber").toString()); 
							} 
 							
 							if(usr.hasProperty("UserIsZainKAM"))
							{
 								tmp_usr.setIsZainKAM(usr.getProperty("UserIsZainKAM").toString());
							} 
 							
 							if(usr.hasProperty("UserKAMDistributor"))
							{
 								tmp_usr.setKAMDistributor(usr.getProperty("UserKAMDistributor").toString());
							} 
 							
 							if(usr.hasProperty("UserLanguage"))
							{
 								tmp_usr.setLanguage(usr.getProperty("UserLanguage").toString());
							}
 							
							if(usr.hasProperty("UserEmail") && !usr.getProperty("UserEmail").toString().equals("anyType{}"))
							{
 								tmp_usr.setEmail(usr.getProperty("UserEmail").toString());
							} 
							
							if(usr.hasProperty("UserIsZainType"))
							{
 								tmp_usr.setIsZainType(usr.getProperty("UserIsZainType").toString());
							}
							
							if(usr.hasProperty("UserTrnxMobile"))
							{
 								tmp_usr.setTrnxMobile(usr.getProperty("UserTrnxMobile").toString());
							}
							
							if(usr.hasProperty("UserLevel"))
							{
 								tmp_usr.setLevel(usr.getProperty("UserLevel").toString());
							}
							
							if(usr.hasProperty("UserTypeName"))
							{
 								tmp_usr.setTypeName(usr.getProperty("UserTypeName").toString());
							}
							
							if(usr.hasProperty("User_IsBulk"))
							{
 								tmp_usr.setIsBulk(usr.getProperty("User_IsBulk").toString());
							}
							
							if(usr.hasProperty("CommercialName"))
							{
 								tmp_usr.setCommercialName(usr.getProperty("CommercialName").toString());
							}
							
							if(usr.hasProperty("TID"))
							{
 								tmp_usr.setTID(usr.getProperty("TID").toString());
							}
							
							if(usr.hasProperty("Transfer_To_Distributor"))
							{
 								tmp_usr.setTransfer_To_Distributor(usr.getProperty("Transfer_To_Distributor").toString());
							}
							
							if(usr.hasProperty("Transfer_To_Merchant"))
							{
 								tmp_usr.setTransfer_To_Merchant(usr.getProperty("Transfer_To_Merchant").toString());
							}
							
							if(usr.hasProperty("Transfer_To_Termianl"))
							{
 								tmp_usr.setTransfer_To_Terminal(usr.getProperty("Transfer_To_Termianl").toString());
                            	}
							
							if(usr.hasProperty("Transfer_To_DifferentRoot"))
							{
 								tmp_usr.setTransfer_To_DifferentRoot(usr.getProperty("Transfer_To_DifferentRoot").toString());
							}
							
							if(usr.hasProperty("Transfer_From_Distributor"))
							{
 								tmp_usr.setTransfer_From_Distributor(usr.getProperty("Transfer_From_Distributor").toString());
							}
							
							if(usr.hasProperty("Transfer_From_Merchant"))
							{
 								tmp_usr.setTransfer_From_Merchant(usr.getProperty("Transfer_From_Merchant").toString());
							}
							
							if(usr.hasProperty("Transfer_From_Termianl"))
							{
 								tmp_usr.setTransfer_From_Terminal(usr.getProperty("Transfer_From_Termianl").toString());
                            	}
							
							if(usr.hasProperty("UpperDailyLimit"))
							{
 								tmp_usr.setUpperDailyLimit(usr.getProperty("UpperDailyLimit").toString());
							}
							
							if(usr.hasProperty("UpperDailyPerTransaction"))
							{
 								tmp_usr.setUpperDailyPerTransaction(usr.getProperty("UpperDailyPerTransaction").toString());
							}
							
							if(usr.hasProperty("TotalAmountTransferred"))
							{
 								tmp_usr.setTotalAmountTransferred(usr.getProperty("TotalAmountTransferred").toString());
							}
							
							if(usr.hasProperty("isCheckingDailyLimit"))
							{
 								tmp_usr.setIsCheckingDailyLimit(usr.getProperty("isCheckingDailyLimit").toString());
							}
							
							if(usr.hasProperty("UseStockForOtherUsersRelatedtoSameWallet"))
							{
 								tmp_usr.setUseStockForOtherUsersRelatedtoSameWallet(usr.getProperty("UseStockForOtherUsersRelatedtoSameWallet").toString());
							}
							
							// LPermissions uses the same outer and inner layout as Login's
							// Permissions, plus a UserID on each entry.
							if(usr.hasProperty("LPermissions"))
							{
								
								// A new Permissions object for each user, so users never share a
								// permission list.
								Permissions perms=new Permissions();
								ArrayList<Permission> list_permission = new ArrayList <Permission>();
								
								SoapObject Permissionss=(SoapObject)usr.getProperty("LPermissions");
								
								if(Permissionss !=null)
								{
									if(Permissionss.hasProperty("ErrorDesc") && !Permissionss.getProperty("ErrorDesc").toString().equals("anyType{}"))
				 					{
										perms.setErrorDesc(Permissionss.getProperty("ErrorDesc").toString());
				 				    }
									if(Permissionss.hasProperty("Permissions"))
									{
										SoapObject PermissionList=(SoapObject)Permissionss.getProperty("Permissions");
										
										if(PermissionList !=null)
										{
											int Permission_count=PermissionList.getPropertyCount();
											
											for(int p=0;p<Permission_count;p++)
											{
												SoapObject perm=(SoapObject)PermissionList.getProperty(p);
												
												Permission tmp_permission=null;
												if(perm !=null)
												{
													tmp_permission=new Permission();
													
													if(perm.hasProperty("UserID"))
								  					{
														tmp_permission.setUserID(perm.getProperty("UserID").toString()); 
								  				    }
													
													if(perm.hasProperty("FunctionName"))
								  					{
														tmp_permission.setFunctionName(perm.getProperty("FunctionName").toString()); 
								  				    }
													
													if(perm.hasProperty("FunctionID"))
								  					{
														tmp_permission.setFunctionID(perm.getProperty("FunctionID").toString()); 
								  				    }
													
													if(perm.hasProperty("Access"))
								  					{
														tmp_permission.setAccess(perm.getProperty("Access").toString()); 
								  				    }
													
													if(perm.hasProperty("IsMain"))
								  					{
														tmp_permission.setIsMain(perm.getProperty("IsMain").toString());
								  				    }
												   
													// Only entries whose IsMain text equals "false"
													// exactly are kept, so "true", "False" or any other
													// text drops the entry. When IsMain is absent, the
													// result depends on what Permission's getter returns
													// by default.
													if(tmp_permission.getIsMain().equals("false"))
													{
														list_permission.add(tmp_permission);
												    }
												}
											}
												
										}
									}
									
								}
								
								perms.setPermission(list_permission);
								// Set only when LPermissions is present; other users keep the
								// permissions User starts with.
								tmp_usr.setPermissions(perms);
							}
							// Each user is added whether or not it had permissions.
							users.add(tmp_usr);   
 						}
 					}
 					
 					linkeduser.setUser(users); 
 				}
 			   
 			   // Terminals are parsed separately from users, so a reply may fill either list
 			   // alone.
 			   if(result.hasProperty("LTerminal"))
 				{
 				  ArrayList<Terminal> terminals = new ArrayList<Terminal>();
 				  
 				  SoapObject L_Terminals=(SoapObject)result.getProperty("LTerminal");
 					
 					if(L_Terminals !=null)
 					{
 						int Count=L_Terminals.getPropertyCount();
 						
 						for(int j=0;j<Count;j++)
 						{
 							SoapObject term=(SoapObject)L_Terminals.getProperty(j);
 							
 							Terminal tmp_term=new Terminal();
 							
 							if(term.hasProperty("TID"))
 							{
 								tmp_term.setID(term.getProperty("TID").toString());
 							}
 							
 							if(term.hasProperty("TName"))
 							{
 								tmp_term.setName(term.getProperty("TName").toString());
 							}
 							
 							terminals.add(tmp_term); 
 						}
 					}
 					
 					linkeduser.setTerminal(terminals);  
 				}
 			  
 			  }
 		  }
 		  catch(Exception s){
 			  resp_code=-1;
 		  }
 		  
 		  
 		  return resp_code;
   }
  	 
  /**
   * Acts on a linked user as selected by action, sending every profile field, transfer right and
   * limit, plus the permission list. All values go out as the strings given, so the caller has to
   * fill every argument. Returns the property count or -1.
   */
  public static int HandleMyLinkedUsers(String user_id,String acc_id,String mobile_id,String action,String pk_id,String user_name,String password,String fullName,String locked,String email,String phone,String type,String tid,String distrib,String merc,String term,String differentroot,String fdist,String fmerc,String fterm,String upperdaily,String upperdailyper,String checkingdaily,String stockothers,ArrayList<Permission> permissions, String version, String lang, RequestResponse response) 
   		{
 		  SoapObject request = null;
 		  int resp_code=0;
 		  try
 		  {
 			  request=createSoapObj(strMethodHandleMyLinkedUsers);
 			  
 			  request.addProperty("UserID", user_id);
 			  request.addProperty("AccountID", acc_id);
 			  // Action selects what the service does with User_PK_ID; the service defines the
 			  // accepted values.
 			  request.addProperty("Action", action);
 			  request.addProperty("User_PK_ID", pk_id);
 			  request.addProperty("User_Name", user_name);
 			  request.addProperty("User_Password", password);
 			  request.addProperty("User_FullName", fullName);
 			  request.addProperty("User_isLocked", locked);
 			  request.addProperty("User_Email", email);
 			  request.addProperty("User_PhoneNumber", phone);
 			  request.addProperty("User_Type", type);
 			  request.addProperty("User_TID", tid);
 			  request.addProperty("Transfer_To_Distributor", distrib);
 			  request.addProperty("Transfer_To_Merchant", merc);
 			  // Request element names such as Transfer_To_Terminal differ from the reply names
 			  // Login and GetLinkedUsers read for the same setters, so each side keeps its own
 			  // spelling.
 			  request.addProperty("Transfer_To_Terminal", term);
 			  request.addProperty("Transfer_To_DifferentRoot", differentroot);
 			  request.addProperty("Transfer_From_Distributor", fdist);
 			  request.addProperty("Transfer_From_Merchant", fmerc);
 			  request.addProperty("Transfer_From_Terminal", fterm);
 			  request.addProperty("UpperDailyLimit", upperdaily);
 			  request.addProperty("UpperDailyPerTransaction", upperdailyper);
 			  request.addProperty("isCheckingDailyLimit", checkingdaily);
 			  request.addProperty("UseStockForOtherUsersRelatedtoSameWallet", stockothers);
 			  request.addProperty("MobileID", mobile_id);
 			  
 			  // Each Permission becomes a MyLinkedUserPermission child of this wrapper, and an
 			  // empty list sends an empty wrapper.
 			  SoapObject User_ListPermission = new SoapObject(strNamespace, "User_ListPermission");
 			  
 			  for(Permission perm : permissions){
				  User_ListPermission.addProperty("MyLinkedUserPermission", perm);
			    }
 			  
 			 
 			  // Placed after MobileID and before VersionName, because the XML follows insertion
 			  // order.
 			  request.addSoapObject(User_ListPermission);
 			  
 			  request.addProperty("VersionName", version);
 			  request.addProperty("Language", lang.toUpperCase());
 			  request.addProperty("WSUserName",strCredUser);
 			  request.addProperty("WSPassword",strCredPass);
 			  
 			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
              
              // get the response value
              SoapObject result = (SoapObject)envelope.getResponse();
              
 			  resp_code=result.getPropertyCount();
 			  if(resp_code >0)
 			  {
 					  
 					 
 					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
 					{
 				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
 				    	  
 				        }
 					 
 					 if(result.hasProperty("Message"))
 					{
 				    	  response.setMessage(result.getProperty("Message").toString());
 				        } 
 					
 			    
 			  }
 			 
 		  }
 		  catch(Exception s)
 		  {
 			  resp_code=-1;
 		  }
 		  
 		  
 		  return resp_code;
   }
    		 
  /**
   * Fetches transfers between fromdate and todate for the account, optionally narrowed by
   * linkedId, which is sent as FilterAccountID, and by type. Reads a URl value and the LTRNSF list
   * into response. Returns the property count or -1.
   */
  public static int TransferHistory(String user_id,String acc_id, String fromdate, String todate, String linkedId, String type, String version, String lang, Link_Entity response) 
   		 {
   		  SoapObject request = null;
   		  int resp_code=0;
   		  try
   		  {
   			  request=createSoapObj(strMethodTransferHistory);
   			  
   			  request.addProperty("UserID", user_id);
   			  request.addProperty("AccountID", acc_id);
   			  request.addProperty("FromDate", fromdate);
   			  request.addProperty("ToDate", todate);
   			  request.addProperty("FilterAccountID", linkedId);
   			  request.addProperty("TransferType", type);
   			  request.addProperty("VersionName", version);
   			  request.addProperty("Language", lang.toUpperCase());
   			  request.addProperty("WSUserName",strCredUser);
   			  request.addProperty("WSPassword",strCredPass);
   			  
   			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                 
   			  resp_code=result.getPropertyCount();
   			  if(resp_code >0)
   			  {
   					  
   					 
   					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
   					{
   				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
   				    	  
   				        }
   					
   					// The reply property is URl with a lowercase l; hasProperty compares names
   					// exactly, so looking up URL would find nothing.
   					if(result.hasProperty("URl"))
 					{
   						response.setUrl(result.getProperty("URl").toString());
 				    	  
 				        } 
   					
   					 if(result.hasProperty("LTRNSF"))
   					{
   						ArrayList<TransferHistory_Entity> history_list=new ArrayList<TransferHistory_Entity>(); 
   						
   						SoapObject SHistory=(SoapObject)result.getProperty("LTRNSF");
   						
   					   if(SHistory !=null)
   						{
   							int Count=SHistory.getPropertyCount();
   							
   							for(int j=0;j<Count;j++)
   							{
   								// A null history entry aborts the call with -1 before the list is
   								// stored.
   								SoapObject shis=(SoapObject)SHistory.getProperty(j);
   								
   								TransferHistory_Entity tmp_tran=new TransferHistory_Entity();
   								
   								if(shis.hasProperty("TR_Debit"))
   								{
   									tmp_tran.setTR_Debit(shis.getProperty("TR_Debit").toString());
   								}
   								
   								if(shis.hasProperty("TR_Credit"))
   								{
   									tmp_tran.setTR_Credit(shis.getProperty("TR_Credit").toString());
   								}
   								
   								if(shis.hasProperty("TR_Date"))
   								{
   									tmp_tran.setTR_Date(shis.getProperty("TR_Date").toString());
   								}
   								
   								if(shis.hasProperty("TR_ByUserName"))
   								{
   									tmp_tran.setTR_ByUserName(shis.getProperty("TR_ByUserName").toString());
   								}
   								
   							    if(shis.hasProperty("TR_DestinationAccountID"))
   								{
   									tmp_tran.setTR_DestinationAccountID(shis.getProperty("TR_DestinationAccountID").toString());
   								}
   							    
   							    if(shis.hasProperty("TR_DestinationAccountName"))
   								{
   									tmp_tran.setTR_DestinationAccountName(shis.getProperty("TR_DestinationAccountName").toString());
   								}
   								
   								if(shis.hasProperty("TR_OLDBalance"))
   								{
   									tmp_tran.setTR_OLDBalance(shis.getProperty("TR_OLDBalance").toString());
   								}
   								
   								if(shis.hasProperty("TR_NEWBalance"))
   								{
   									tmp_tran.setTR_NEWBalance(shis.getProperty("TR_NEWBalance").toString());
   								}
   								
   								// Only the reference number is tested for anyType{} in this list;
   								// the other fields may hold that literal.
   								if(shis.hasProperty("TR_REFNO") && !shis.getProperty("TR_REFNO").toString().equals("anyType{}"))
   								{
   									tmp_tran.setTR_REFNO(shis.getProperty("TR_REFNO").toString());
   								}
   							    
   							    if(shis.hasProperty("TR_Comment"))
   								{
   									tmp_tran.setTR_Comment(shis.getProperty("TR_Comment").toString());
   								}
   								
   								history_list.add(tmp_tran);
   								
   							}
   						}
   						
   						   // The history list is replaced only when LTRNSF is present.
   						   response.setHistory_list(history_list);
   				    	  
   				    }
   			 }
   			 
   		  }
   		  catch(Exception s)
   		  {
   			  resp_code=-1;
   		  }
   		  
   		  
   		  return resp_code;
   	 }
   	 
  /**
   * Requests a statement filtered by provider, distributor, merchant and terminal IDs plus two
   * flags, and reads URl, OpeningBalance and the LTRNX transaction list into statement. Unlike
   * TransferHistory, the argument order ends with lang and then version. Returns the property
   * count or -1.
   */
  public static int BalanceStatement(String user_id,String acc_id, String producer, String distributor, String merchant, String terminal, String balancezero, String balance_with_subt, String fromdate, String todate, String lang, String version, Link_Entity statement) 
		 {
 		  SoapObject request = null;
 		  int resp_code=0;
 		  try
 		  {
 			  request=createSoapObj(strMethodBalanceStatement);
 			  
 			  request.addProperty("UserID", user_id);
 			  request.addProperty("AccountID", acc_id);
 			  // producer is sent as ServiceProviderID; the argument and element names differ.
 			  request.addProperty("ServiceProviderID", producer);
 			  request.addProperty("DistributorID", distributor);
 			  request.addProperty("MerchantID", merchant);
 			  request.addProperty("TerminalID", terminal);
 			  // balancezero and balance_with_subt are flags passed as text under
 			  // WithOutBalanceZero and WithSubTerminals; the service defines their values.
 			  request.addProperty("WithOutBalanceZero", balancezero);
 			  request.addProperty("WithSubTerminals", balance_with_subt);
 			  request.addProperty("FromDate", fromdate);
 			  request.addProperty("ToDate", todate);
 			  request.addProperty("VersionName", version);
 			  request.addProperty("Language", lang.toUpperCase());
 			  request.addProperty("WSUserName",strCredUser);
 			  request.addProperty("WSPassword",strCredPass);
 			  
 			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
               
               // get the response value
               SoapObject result = (SoapObject)envelope.getResponse();
              
 			  resp_code=result.getPropertyCount();
 			  if(resp_code >0)
 			  {
 					  
 					 
 					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
 					{
 				    	  statement.setErrorDesc(result.getProperty("ErrorDesc").toString());
 				    	  
 				        }
 					
 					if(result.hasProperty("URl"))
					{
 						statement.setUrl(result.getProperty("URl").toString());
				    	  
				        } 
 					
 				
 					if(result.hasProperty("OpeningBalance"))
					{
 						// OpeningBalance is kept as text, and no running balance is computed here.
 						statement.setOpeningBalance(result.getProperty("OpeningBalance").toString());
				    	  
				        } 
 					
 					 if(result.hasProperty("LTRNX"))
 					{
 						ArrayList<Balance_Statement_Entity> transactions_list=new ArrayList<Balance_Statement_Entity>(); 
 						
 						SoapObject SHistory=(SoapObject)result.getProperty("LTRNX");
 						
 					   if(SHistory !=null)
 						{
 							int Count=SHistory.getPropertyCount();
 							
 							for(int j=0;j<Count;j++)
 							{
 								SoapObject shis=(SoapObject)SHistory.getProperty(j);
 								
 								Balance_Statement_Entity tmp_stat=new Balance_Statement_Entity();
 								
 								// Every transaction field is tested for anyType{} here, unlike in
 								// TransferHistory.
 								if(shis.hasProperty("TR_Debit") && !shis.getProperty("TR_Debit").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_Debit(shis.getProperty("TR_Debit").toString());
 								}
 								
 								if(shis.hasProperty("TR_Credit") && !shis.getProperty("TR_Credit").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_Credit(shis.getProperty("TR_Credit").toString());
 								}
 								
 								if(shis.hasProperty("TR_CalcBalance") && !shis.getProperty("TR_CalcBalance").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_CalcBalance(shis.getProperty("TR_CalcBalance").toString());
 								}
 								
 								if(shis.hasProperty("TR_DateTime") && !shis.getProperty("TR_DateTime").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_DateTime(shis.getProperty("TR_DateTime").toString());
 								}
 								
 								if(shis.hasProperty("TR_ByUserName") && !shis.getProperty("TR_ByUserName").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_ByUserName(shis.getProperty("TR_ByUserName").toString());
 								}
 								
 							    if(shis.hasProperty("TR_DestinationAccountID") && !shis.getProperty("TR_DestinationAccountID").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_DestinationAccountID(shis.getProperty("TR_DestinationAccountID").toString());
 								}
 								
 							    if(shis.hasProperty("TR_DestinationAccountName") && !shis.getProperty("TR_DestinationAccountName").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_DestinationAccountName(shis.getProperty("TR_DestinationAccountName").toString());
 								}
 								
 								if(shis.hasProperty("TR_ServiceName") && !shis.getProperty("TR_ServiceName").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_ServiceName(shis.getProperty("TR_ServiceName").toString());
 								}
 								
 								if(shis.hasProperty("TR_TID") && !shis.getProperty("TR_TID").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_TID(shis.getProperty("TR_TID").toString());
 								}
 								
 								if(shis.hasProperty("TR_REFNO") && !shis.getProperty("TR_REFNO").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_REFNO(shis.getProperty("TR_REFNO").toString());
 								}
 								
 								if(shis.hasProperty("TR_Comment") && !shis.getProperty("TR_Comment").toString().equals("anyType{}"))
 								{
 									tmp_stat.setTR_Comment(shis.getProperty("TR_Comment").toString());
 								}
 								
 								transactions_list.add(tmp_stat);
 								
 							}
 						}
 						
 							// Stored only when LTRNX is present; an empty element gives an empty
 							// list.
 							statement.setStatement_list(transactions_list);
 				    }
 			 }
 			 
 		  }
 		  catch(Exception s)
 		  {
 			  resp_code=-1;
 		  }
 		  
 		  
 		  return resp_code;
 	 }
 	 
  /**
   * Sets a new password for the dealer user user_name on behalf of user_id. No old password is
   * sent, unlike ChangePassword. Returns the property count or -1.
   */
  public static int ChangeDealerPassword(String user_id, String user_name, String pass, String version, String lang, RequestResponse response) 
   	 {
   		  SoapObject request = null;
   		  int resp_code=0;
   		  try
   		  {
   			  request=createSoapObj(strMethodChangeDealerPassword);
   			  
   			  request.addProperty("UserID", user_id);
   			  request.addProperty("DealerUserName", user_name);
   			  request.addProperty("DealerNewPassword", pass);
   			  request.addProperty("VersionName", version);
   			  request.addProperty("Language", lang.toUpperCase());
   			  request.addProperty("WSUserName",strCredUser);
   			  request.addProperty("WSPassword",strCredPass);
   			  
   			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
               
   			  // A positive count only means the reply had content; ErrorDesc on response shows
   			  // whether the change was refused.
   			  resp_code=result.getPropertyCount();
   			  if(resp_code >0)
   			  {
   					 
   					 
   					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
   					{
   				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
   				    	  
   				        }
   					 
   					 if(result.hasProperty("Message"))
   					{
   				    	  response.setMessage(result.getProperty("Message").toString());
   				        } 
   					
   			    
   			  }
   			 
   		  }
   		  catch(Exception s)
   		  {
   			  resp_code=-1;
   		  }
   		  
   		  
   		  return resp_code;
   	 }
   	 
  /**
   * Reads a one-period summary for a terminal into summary: the Online, Offline, Topup,
   * Transfer_In, Transfer_Out, OldBalance, NewBalance and Block values, all kept as text. Returns
   * the property count or -1.
   */
  public static int Summary(String user_id, String acc_id, String terminal_id, String fromdate, String todate, String lang, String version, Summary_Result_Entity summary) {
   		  SoapObject request = null;
   		  int resp_code=0;
   		  try
   		  {
   			  request=createSoapObj(strMethodSummary);
   			  
   			  request.addProperty("UserID", user_id);
   			  request.addProperty("AccountID", acc_id);
   			  // TerminalID goes out as given, with no check for an empty value.
   			  request.addProperty("TerminalID", terminal_id);
   			  request.addProperty("FromDate", fromdate);
   			  request.addProperty("ToDate", todate);
   			  request.addProperty("VersionName", version);
   			  request.addProperty("Language", lang.toUpperCase());
   			  request.addProperty("WSUserName",strCredUser);
   			  request.addProperty("WSPassword",strCredPass);
   			  
   			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                 
   			  resp_code=result.getPropertyCount();
   			  if(resp_code >0)
   			  {
   					  
   					 
   					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
   					{
   				    	  summary.setErrorDesc(result.getProperty("ErrorDesc").toString());
   				    	  
   				        }
   					
   					if(result.hasProperty("Online"))
 					{
   						// None of these values are tested for anyType{}, so an empty element is
   						// stored as that literal text.
   						summary.setOnline(result.getProperty("Online").toString());
 				    	  
 				      }
   					
   					if(result.hasProperty("Offline"))
 					{
   						summary.setOffline(result.getProperty("Offline").toString());
 				    	  
 				     }
   					
   					if(result.hasProperty("Topup"))
 					{
   						summary.setTopup(result.getProperty("Topup").toString());
 				    }
   					
   					if(result.hasProperty("Transfer_In"))
 					{
   						summary.setTransfer_In(result.getProperty("Transfer_In").toString());
 				    }
   					
   					if(result.hasProperty("Transfer_Out"))
 					{
   						summary.setTransfer_Out(result.getProperty("Transfer_Out").toString());
 				    }  
   					
   					if(result.hasProperty("OldBalance"))
 					{
   						summary.setOldBalance(result.getProperty("OldBalance").toString());
 				    }
   					
   					if(result.hasProperty("NewBalance"))
 					{
   						summary.setNewBalance(result.getProperty("NewBalance").toString());
 				    }
   					
   					if(result.hasProperty("Block"))
 					{
   						summary.setBlock(result.getProperty("Block").toString());
 				    }   					
   					
   					
   		   }
   			 
   		  }
   		  catch(Exception s)
   		  {
   			  resp_code=-1;
   		  }
   		  
   		  
   		  return resp_code;
   	 }
  
  /**
   * Reads per-denomination quantities for the period and terminal tid into Summary_Entity items on
   * summary. Returns the property count or -1.
   */
  public static int getSummarySales(String user_id, String acc_id, String fromdate, String todate, String tid,String lang, String version, WebService_Summaries_Entity summary) {
 		  SoapObject request = null;
 		  int resp_code=0;
 		  try
 		  {
 			  request=createSoapObj(strMethodGetSummary);
 			  
 			  request.addProperty("UserID", user_id);
 			  request.addProperty("AccountID", acc_id);
 			  request.addProperty("FromDate",fromdate);
 			  request.addProperty("ToDate",todate);
 			  request.addProperty("TID",tid);
 			  request.addProperty("VersionName", version);
 			  request.addProperty("Language", lang.toUpperCase());
 			  request.addProperty("WSUserName",strCredUser);
 			  request.addProperty("WSPassword",strCredPass);
 			  
 			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                 
 			  resp_code=result.getPropertyCount();
 			  if(resp_code >0)
 			  {
 					  
 					 
 					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
 					{
 				    	  summary.setErrorDesc(result.getProperty("ErrorDesc").toString());
 				    	  
 				        }
 					
 					if(result.hasProperty("LSummarySales"))
	 				{
	 					ArrayList<Summary_Entity> summaries=new ArrayList<Summary_Entity>(); 
	 					
	 					SoapObject SSummaries=(SoapObject)result.getProperty("LSummarySales");
	 					
	 				   if(SSummaries !=null)
	 					{
	 						int Count=SSummaries.getPropertyCount();
	 						
	 						for(int j=0;j<Count;j++)
	 						{
	 							SoapObject ssum=(SoapObject)SSummaries.getProperty(j);
	 							
	 							Summary_Entity tmp_sum=new Summary_Entity();
	 							
	 							if(ssum.hasProperty("Denomination"))
	 							{
	 							   // The reply's Denomination fills the service name.
	 							   tmp_sum.setService_name(ssum.getProperty("Denomination").toString());
	 							}
	 							
	 							if(ssum.hasProperty("Qty"))
	 							{
	 								// Qty is parsed with Integer.parseInt, so text such as "3.0"
	 								// or an empty anyType{} throws, and the whole call returns -1
	 								// with no list stored.
	 								tmp_sum.setService_count(Integer.parseInt(ssum.getProperty("Qty").toString()));
	 							}
	 							
	 							summaries.add(tmp_sum);
	 							  								
	 						}
	 					}
	 					
	 					// Replaced only when LSummarySales is present.
	 					summary.setSummaries(summaries);
	 		    		  
	 				}
 			 }
 			 
 		  }
 		  catch(Exception s)
 		  {
 			  resp_code=-1;
 		  }
 		  
 		  
 		  return resp_code;
   }
   
   /**
    * Reads sales grouped by date: each LDetailsSales entry has a SalesDate and a nested
    * LDetailsSalesDates list of serial number, denomination and time. Two nested loops build this
    * tree, and an entry without the nested list keeps the details DetailsSales_Entity starts with.
    * Returns the property count or -1.
    */
   public static int getDetailsSales(String user_id, String acc_id, String fromdate, String todate, String tid,String lang, String version, Big_Details_Entity details) {
		  SoapObject request = null;
		  int resp_code=0;
		  try
		  {
			  request=createSoapObj(strMethodGetDetails);
			  
			  request.addProperty("UserID", user_id);
			  request.addProperty("AccountID", acc_id);
			  request.addProperty("FromDate",fromdate);
			  request.addProperty("ToDate",todate);
			  request.addProperty("TID",tid);
			  request.addProperty("VersionName", version);
			  request.addProperty("Language", lang.toUpperCase());
			  request.addProperty("WSUserName",strCredUser);
			  request.addProperty("WSPassword",strCredPass);
			  
			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                 
			  resp_code=result.getPropertyCount();
			  if(resp_code >0)
			  {
					  
					 
					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
					{
				    	  details.setErrorDesc(result.getProperty("ErrorDesc").toString());
				    	  
				        }
					
					if(result.hasProperty("LDetailsSales"))
					{
						ArrayList<DetailsSales_Entity> det=new ArrayList<DetailsSales_Entity>(); 
						
						SoapObject DDetails=(SoapObject)result.getProperty("LDetailsSales");
						
					   if(DDetails !=null)
						{
							int Count=DDetails.getPropertyCount();
							
							for(int j=0;j<Count;j++)
							{
								// Outer entries are not null-checked, so one null date group fails
								// the whole call.
								SoapObject ddet=(SoapObject)DDetails.getProperty(j);
								
								DetailsSales_Entity tmp_det=new DetailsSales_Entity();
								
								if(ddet.hasProperty("SalesDate"))
								{
								   tmp_det.setSalesDate(ddet.getProperty("SalesDate").toString());
								}
								
								if(ddet.hasProperty("LDetailsSalesDates"))
								{
									ArrayList<iDetail_Entity> inner_details=new ArrayList<iDetail_Entity>(); 
									
									SoapObject details_object=(SoapObject)ddet.getProperty("LDetailsSalesDates");
									
								   if(details_object !=null)
									{
										int Count1=details_object.getPropertyCount();
										
										for(int i=0;i<Count1;i++)
										{
											// Inner entries have no null check either, so one null
											// inner item fails the whole call.
											SoapObject inner_det=(SoapObject)details_object.getProperty(i);
											
											iDetail_Entity tmp_inner_det=new iDetail_Entity();
											
											if(inner_det.hasProperty("SerialNo"))
											{
												tmp_inner_det.setSerialNo(inner_det.getProperty("SerialNo").toString());
											}
											
											if(inner_det.hasProperty("Denomination"))
											{
												tmp_inner_det.setDenomination(inner_det.getProperty("Denomination").toString());
											}
											
											if(inner_det.hasProperty("SalesTime"))
											{
												tmp_inner_det.setSalesTime(inner_det.getProperty("SalesTime").toString());
											}
											
						                    inner_details.add(tmp_inner_det);
										}
									}
																		
									// Each date group gets its own inner list, so groups never
									// share entries.
									tmp_det.setDetails(inner_details);
								}
								
								det.add(tmp_det);
								  								
							}
						}
						
						// details' list is replaced only when LDetailsSales is present.
						details.setDetailsSales(det);
			    		  
					}
					
					
			 }
			 
		  }
		  catch(Exception s)
		  {
			  resp_code=-1;
		  }
		  
		  
		  return resp_code;
  }

  /**
   * Deletes the linked login identified by pk_ID, which is sent as Deleted_User_PK_ID, and copies
   * ErrorDesc and Message. Returns the property count or -1.
   */
  public static int DeleteUser(String user_id, String acc_id, String pk_ID, String version, String lang, RequestResponse response) {
   		  SoapObject request = null;
   		  int resp_code=0;
   		  try
   		  {
   			  request=createSoapObj(strMethodDeleteloginCreation);
   			  
   			  request.addProperty("UserID", user_id);
   			  request.addProperty("AccountID", acc_id);
   			  request.addProperty("Deleted_User_PK_ID",pk_ID);
   			  request.addProperty("VersionName", version);
   			  request.addProperty("Language", lang.toUpperCase());
   			  request.addProperty("WSUserName",strCredUser);
   			  request.addProperty("WSPassword",strCredPass);
   			  
   			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                  // get the response value
                  SoapObject result = (SoapObject)envelope.getResponse();
                 
   			  // With a reply holding ErrorDesc and Message, the result is 2 whether or not the
   			  // deletion happened.
   			  resp_code=result.getPropertyCount();
   			  if(resp_code >0)
   			  {
   					  
   					 
   					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
   					{
   				    	  response.setErrorDesc(result.getProperty("ErrorDesc").toString());
   				    	  
   				        }
   					
   					if(result.hasProperty("Message"))
   					{
   				    	  response.setMessage(result.getProperty("Message").toString());
   				        }
   					   					
   			 }
   			 
   		  }
   		  catch(Exception s)
   		  {
   			  resp_code=-1;
   		  }
   		  
   		  
   		  return resp_code;
   	 }
   	 
   	 
   /**
    * Sends the logout for a user, and the user_id argument goes out as UserName. Nothing from the
    * reply is stored, so the return value is all the caller learns: 0, the property count or -1.
    */
   public static int LogOut(String user_id, String version, String lang, String token) {
    		  SoapObject request = null;
    		  int resp_code=0;
    		  try
    		  {
    			  request=createSoapObj(strMethodlogout);
    			  
    			  request.addProperty("UserName", user_id);
    			  request.addProperty("VersionName", version);
    			  request.addProperty("Language", lang.toUpperCase());
    			 
    			  request.addProperty("WSUserName",strCredUser);
    			  request.addProperty("WSPassword",strCredPass);   			  
    			  
    			  SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
    	             
    	             // get the response value
    			     SoapObject result = (SoapObject)envelope.getResponse();
                 
    			  // A reply with any property gives a positive count here, even one that reports
    			  // an error.
    			  resp_code=result.getPropertyCount();
    			  if(resp_code >0)
    			  {
    					  					 
    					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
    					{
    				        }
    					   					
    			  }
    			 
    		  }
    		  catch(Exception s)
    		  {
    			  resp_code=-1;
    		 }
    		  
    		  return resp_code;
    	   } 
   /**
    * Looks up terminal information for TerminalID and fills dealer_info with ChangedDate and the
    * L_Entity list of dealer entries. Unlike most calls here, it sends no VersionName or Language,
    * so no language value can make it throw before sending. Returns the property count or -1.
    */
   public static int GetDealerName(String userID,String TerminalID,BigDealerName_Entity dealer_info) 
   {
	   SoapObject request = null;
	      int resp_code=0;
     	  try
     	  {
     		        request=createSoapObj(strMethodGetDealerName);
     	  
      	            request.addProperty("UserID", userID);
      	            request.addProperty("TID", TerminalID);
      	            request.addProperty("WSUserName",strCredUser);
      	            request.addProperty("WSPassword",strCredPass);
    			  
    			    SoapSerializationEnvelope envelope=prepareAndSendEnv(request);
                  
                   // get the response value
    				SoapObject result = (SoapObject)envelope.getResponse();
                 
    			    resp_code=result.getPropertyCount();
    			    if(resp_code >0)
    			    {
    					  					 
    					if(result.hasProperty("ErrorDesc") && !result.getProperty("ErrorDesc").toString().equals("anyType{}"))
    					{
    						dealer_info.setErrorDesc(result.getProperty("ErrorDesc").toString());
    				    }
    					
    					if(result.hasProperty("ChangedDate") && !result.getProperty("ChangedDate").toString().equals("anyType{}"))
    					{
    						// ChangedDate is tested for anyType{} here, unlike in GetDistributors.
    						dealer_info.setChangedDate(result.getProperty("ChangedDate").toString());
    				    }
         					
    			        if(result.hasProperty("L_Entity"))
    			        {
    			        	ArrayList<DealerInfo_Entity> infos=new ArrayList<DealerInfo_Entity>();
    			        	
    			        	SoapObject Dealer_List=(SoapObject)result.getProperty("L_Entity");
    						
    				   if(Dealer_List !=null)
    					{
    						int Count=Dealer_List.getPropertyCount();
    						
    						for(int j=0;j<Count;j++)
    						{
    							// A null dealer entry throws, and the call returns -1 with no
    							// dealer list stored.
    							SoapObject dealer=(SoapObject)Dealer_List.getProperty(j);
    							
    							DealerInfo_Entity tmp_dealer=new DealerInfo_Entity();
    							
    						       if(dealer.hasProperty("ID"))
								    {
    						    	   tmp_dealer.setID(dealer.getProperty("ID").toString()); 
								    }
    						       
    						       if(dealer.hasProperty("NameEng"))
								    {
    						    	   tmp_dealer.setNameEng(dealer.getProperty("NameEng").toString()); 
								    }
    						       
    						       if(dealer.hasProperty("NameAra"))
								    {
    						    	   tmp_dealer.setNameAra(dealer.getProperty("NameAra").toString()); 
								    }
    						       
    						       if(dealer.hasProperty("MobileNo"))
								    {
    						    	   tmp_dealer.setMobileNo(dealer.getProperty("MobileNo").toString()); 
								    }
    						      
    						       infos.add(tmp_dealer); 
    						}
    					}
    				     
    				      // The list is replaced only when L_Entity is present; an empty element
    				      // stores an empty list.
    				      dealer_info.setDealers(infos);
    			        }
     			    
    			   }
    		   }
    		  catch(Exception s){
    			    resp_code=-1;
    		  }
   	    
   	   return resp_code;
   }
}
