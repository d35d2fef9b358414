/*
 * Shows comic images scraped from a website one post at a time, with navigation through each
 * page's previous and next links, a random jump, a bookmark kept in shared preferences, and a
 * separate moderation browsing mode. loadCurrentComic picks the path: moderation pages go to
 * loadModerationPage, and the regular path finds the newest post on the home page when no URL is
 * known yet, then hands it to loadPage. Every fetch runs on a new background thread with up to ten
 * attempts, and all view changes are posted back through runOnUiThread, with showProgress and
 * hideProgress swapping the spinner and the image. The fields currentUrl, previousUrl, nextUrl,
 * moderationMode and moderationPage are written on those threads and read by the UI handlers. A
 * banner and two interstitials are also shown; navigation actions try an interstitial only when
 * more than two minutes have passed since the last one shown.
 */
package com.obleza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.AdsSdk;
import ads.BannerRequest;
import ads.BannerSize;
import ads.BannerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;

import compat.BaseActivity;

import initialization.InitListener;
import initialization.InitStatus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import rating.RatingPrompt;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MainActivity extends BaseActivity  {
    /**
     * Pinch-zoom helper attached to imageView1 in onCreate; each loader calls update() on it after
     * setting a new bitmap so its zoom state follows the new image.
     */
    protected PhotoViewAttacher zoomHelper;
	/**
	 * Loaded once in onCreate, and its listener shows it as soon as loading finishes.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * Shown by navigation actions through showInterstitialIfDue, and loaded again each time it is
	 * dismissed so a later call can show it.
	 */
	private InterstitialAd nextInterstitialAd;
	private BannerView bannerAd;
	/**
	 * Wall-clock milliseconds when showInterstitial last displayed an ad; 0 means none has been
	 * shown since this activity was created.
	 */
	private Long lastAdTime=0L;
	 /**
	  * Hrefs scraped by loadPage from ".next a" and ".previous a"; each is set back to the empty
	  * string when the page has no such link, and the buttons stay disabled for an empty value.
	  */
	 private String nextUrl="";
	    private String previousUrl="";
	    /**
	     * URL of the post on screen, or the moderation permalink in moderation mode; empty until a
	     * first page is found, and used by the site, share and bookmark menu items.
	     */
	    private String currentUrl="";
	    /**
	     * Chooses which loader loadCurrentComic and the two buttons use; loadPage sets it back to
	     * false.
	     */
	    private Boolean moderationMode=false;
	    /**
	     * Zero-based index sent as the "moderation" request parameter; the buttonPrevious handler
	     * never takes it below 0.
	     */
	    private int moderationPage=0;
	    
	    
	    /**
	     * Resets to the first moderation page on every switch, then reloads through
	     * loadCurrentComic so the network check runs first.
	     */
	    private void setModerationMode(Boolean moderation)
	    {
	    	moderationMode=moderation;
	    	moderationPage=0;
	    	loadCurrentComic();
	    }
	  /**
	   * Loads one moderation entry: fetch the page for moderationPage, read its image, permalink
	   * and title, then download and show the image.
	   */
	  private void loadModerationPage()
	  {
		  // Clears the old image right away so a previous comic is not left on screen while the
		  // new one loads.
		  runOnUiThread(new Runnable(){

			@Override
			public void run() {
				ImageView iv=findViewById(R.id.imageView1);
		        iv.setImageDrawable(null);
			}});
		 
		  showProgress();		    
			new Thread(new Runnable(){

				@Override
				public void run() {
			    	Document doc=null;
					int retry=0;
					do
					{
				    	 try {
					    	 String url="http://www.bdrigolote.example/moderation-des-planches/";
				    		 // Sends moderationPage as form data named "moderation", with a
				    		 // 10-second timeout per attempt.
				    		 doc = Jsoup.connect(url).timeout(10000).data("moderation", String.valueOf(moderationPage)).get();

					     } catch (IOException e) {
					         e.printStackTrace();
					         // retry runs from 0 to 9, and ++retry reaching 10 ends the loop, so
					         // retry==9 is the tenth and last attempt; only then is the failure
					         // reported and shown, earlier failures are silent.
					         if(retry==9)
					         {
					 		    ((MyApp)getApplication()).analytics.send(new HitBuilders.ExceptionBuilder()
					             .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(" catched\n"+e.getMessage(),e))
					             .build());		
					            showConnectionError();
					         }
					     }
					}while((++retry)<10 && (doc==null));
					 // After ten failures showConnectionError has already hidden the spinner, so
					 // the thread just ends.
					 if(doc==null)
					      return;
					Element image=doc.select("#themoderation img").first();
					Element link=doc.select("#permanentmoderatelink").first();
					// When the page holds no moderation entry, both buttons are re-enabled so the
					// user can move back, and the image stays empty.
					if(image==null||link==null)
					{
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								findViewById(R.id.buttonNext).setEnabled(true);
								findViewById(R.id.buttonPrevious).setEnabled(moderationPage>0);
							}});
						hideProgress();
						return;
					}
					String imageUrl=image.attr("src");
					// currentUrl takes the permalink before the image downloads, so share and site
					// actions point at this entry even if the image fails.
					currentUrl="http://www.bdrigolote.example/"+link.attr("href");
					
					
					// A relative src is joined to the site root by plain concatenation, e.g.
					// "img/a.png" becomes root plus "img/a.png"; any src starting with "http",
					// https included, is kept as is.
					if(!imageUrl.startsWith("http"))
	  		            imageUrl="http://www.bdrigolote.example/"+imageUrl;
					 final Bitmap bitmap;
					 
					 
					     // Buttons are enabled here, before the image download, so the user can
					     // move on while it is still loading.
					     runOnUiThread(new Runnable(){
	
							@Override
							public void run() {			
								Button nextButton=findViewById(R.id.buttonNext);

				                Button previousButton=findViewById(R.id.buttonPrevious);
				                if(moderationPage>0)
				                {
				                	nextButton.setEnabled(true);
				                    previousButton.setEnabled(true);
				                }
				                else
				                {
				                	nextButton.setEnabled(true);
				                    previousButton.setEnabled(false);
				                }
							}
					   });
					 final Element head=doc.select("#moderatetitle").first();
					 // A missing title element gives an empty title, so the label then reads only
					 // "Modération: ".
					 final String title=head==null?"":head.text();
					 URL url;
					    try {
					        url = new URL(imageUrl);
						
					     } catch (MalformedURLException e) {
					         e.printStackTrace();
				 		     ((MyApp)getApplication()).analytics.send(new HitBuilders.ExceptionBuilder()
					             .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(" catched\n"+e.getMessage(),e))
					             .build());		
					         return;
					     }
					    // Single download attempt, unlike loadPage; try-with-resources closes the
					    // stream on every path.
					    try(InputStream in=url.openConnection().getInputStream()) {
					    	bitmap = BitmapFactory.decodeStream(in);
	
						   // decodeStream returns null when the data cannot be decoded, and that
						   // case is reported as a connection error.
						   if(bitmap!=null)
				          {
				        	 
					           runOnUiThread(new Runnable(){
	
								@Override
								public void run() {
									
									ImageView iv=findViewById(R.id.imageView1);
							        if (iv != null) 
							        {
							            iv.setImageBitmap(bitmap);			
							        }							
							        zoomHelper.update();
							        
							        TextView tv=findViewById(R.id.textViewTitleRage);
							        if(tv!=null)
							        {
							        	tv.setText("Modération: "+title);
							        	
							        	
							        }
								    // hideProgress runs after the bitmap is set, so the spinner is
								    // replaced by the new image in one UI step.
								    hideProgress();}});		
						   }
						   else
						       showConnectionError();
         		  
         	  } catch (IOException e) {
	        	    
	        	     showConnectionError();
	 		         e.printStackTrace();
	 		     ((MyApp)getApplication()).analytics.send(new HitBuilders.ExceptionBuilder()
	 		             .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(" catched\n"+e.getMessage(),e))
	 		             .build());		
	                                       		         
	                 }
	        	  catch(OutOfMemoryError e)
	        	  {
	                 // Running out of memory while decoding shows a toast on the UI thread and
	                 // sends the exception to analytics.
	                 runOnUiThread(new Runnable(){

	                	      @Override
	                	        public void run() {
	                	         Toast.makeText(getApplicationContext(),"Vous n'avez plus de mémoire. Veuillez fermer d'autres applicatoins",Toast.LENGTH_LONG).show();

	                	       }
	                 });
	                                                                      
	                 e.printStackTrace();  
	                 ((MyApp)getApplication()).analytics.send(new HitBuilders.ExceptionBuilder()
	         	             .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(" catched\n"+e.getMessage(),e))
	         	             .build());		
	        	 }
	      }
		}).start();
	}
	  
	/**
	 * With no connected active network only a toast is shown; otherwise the moderation or regular
	 * path starts.
	 */
	private void loadCurrentComic() 
	{
	      ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	      NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
	      if (netInfo != null && netInfo.isConnected()) 
	      {
 
		     if(moderationMode)
		     {
		    	 loadModerationPage();
		     }
		     else
		     {
               // No post known yet: fetch the home page to find the newest one.
               if (currentUrl=="") 
               {                       	    		
            	    showProgress();
                    new Thread(new Runnable() {

                    public void run() {
                    	
                    	
                    	Document doc=null;
                    	int retry=0;
                    	do
                    	{
                	    	 try
                	    	 {
                	    		 doc = Jsoup.connect("http://www.bdrigolote.example/").timeout(10000).get();

                	    		
                    	     }catch (IOException e) 
                    	     {
                    	         e.printStackTrace();
                    	         if(retry==9)
                    	         {
                    	 		    ((MyApp)getApplication()).analytics.send(new HitBuilders.ExceptionBuilder()
                    	             .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(" catched\n"+e.getMessage(),e))
                    	             .build());	
                    	            showConnectionError();
                    	         }
                    	     }
                    	}while((++retry)<10 && (doc==null));

              	              if(doc==null)
                               return;
              	               // Takes the first entry-title link of a post without the sticky
              	               // class, so pinned posts are skipped.
              	               Element postLink=doc.select(".post:not(.sticky) .entry-title a").first();
	                    
                                 // The found link becomes currentUrl and is loaded; if none is
                                 // found the spinner is hidden and nothing is shown.
                                 if(postLink!=null)
                                {      
	                                String s=postLink.attr("href");
                                    currentUrl=s;
                                    loadPage(s);
                                }
                                else
                                    hideProgress();}

                }).start();
             } 
                      else 
                      {
                    	// A known post is loaded again; onStart calls this path, so returning to
                    	// the activity shows the same post.
                    	loadPage(currentUrl);
                      }
		    }
	       } else {
       Toast.makeText(getApplicationContext(),"Erreur : Une connection internet est requise !",Toast.LENGTH_LONG).show();
	       }
	 }
   /**
    * Callable from any thread: the toast and hideProgress are posted to the UI thread.
    */
   public void showConnectionError()
   {
       runOnUiThread(new Runnable(){

             @Override
              public void run() {
            	  Toast.makeText(getApplicationContext(),"Erreur de connexion. Veuillez vérifier la connexion internet.",Toast.LENGTH_LONG).show();
            	  hideProgress();
              }

        });
   }
   /**
    * Loads a regular post: fetch the page, store its navigation links and title, download its
    * image with retries, then set both buttons from the stored links.
    */
   void loadPage(final String url)

   {

       // An empty URL, meaning the page had no such link, does nothing.
       if(url=="")
             return;
	    // Any page load leaves moderation mode, so the buttons and bookmark act on regular posts
	    // afterwards.
	    moderationMode=false;
             runOnUiThread(new Runnable(){

	    		@Override
	    		public void run() {
	    			ImageView iv=findViewById(R.id.imageView1);
                   iv.setImageDrawable(null);
              }});

             // currentUrl is updated before fetching, so it already names this page while loading.
             currentUrl=url;
              showProgress();

             new Thread(new Runnable(){

	              @Override
	              public void run() {

	               	 Document doc=null;
	                	int retry=0;
	                	do
	                	{
	                 	 try {
		                	 // 20-second timeout per attempt, twice the one used for the other
		                	 // fetches; same ten-attempt loop as in loadModerationPage.
		                	 doc = Jsoup.connect(url).timeout(20000).get();

		                	 
	                 	     } catch (IOException e) {
	                 	         e.printStackTrace();
	                 	         if(retry==9)
	                 	         {
	                 	 		    ((MyApp)getApplication()).analytics.send(new HitBuilders.ExceptionBuilder()
	                 	             .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(" catched\n"+e.getMessage(),e))
	                 	             .build());
	                 	            showConnectionError();
	                 	         }
	                 	     }
	              	}while((++retry)<10 && (doc==null));

	    			 if(doc==null)
	    			      return;
                    // The links are stored before the image check, so navigation keeps working
                    // from a page without an image.
                    Element previousLink=doc.select(".previous a").first();

                    if(previousLink!=null)
                          previousUrl=previousLink.attr("href");
                    else
                          previousUrl="";


                    Element nextLink=doc.select(".next a").first();

                    if(nextLink!=null)
                          nextUrl=nextLink.attr("href");
                    else
                          nextUrl="";

                    Element image=doc.select(".entry_content img").first();

                    if(image==null)
                    {
                           // No image in the post: the buttons still follow the stored links,
                           // buttonNext from previousUrl and buttonPrevious from nextUrl.
                           runOnUiThread(new Runnable(){
                               @Override
                               public void run() {
                                   findViewById(R.id.buttonNext).setEnabled(!previousUrl.equals(""));
                                   findViewById(R.id.buttonPrevious).setEnabled(!nextUrl.equals(""));
                               }});
                           hideProgress();
                           return;
                    }
                    
                    String imageUrl=image.attr("src");
                    
                    if(!imageUrl.startsWith("http"))
                         imageUrl="http://www.bdrigolote.example/"+imageUrl;
                    
                    Element head=doc.select("h1.entry-title").first();
                    Element date=doc.select(".post-title .date,.post-title-section .date").first();
                    
                    
                    // Title text plus the date in parentheses when a date element exists, e.g.
                    // head "A" and date "B" give "A (B)"; a missing head gives just " (B)".
                    final String title=(head==null?"":head.text())+(date==null?"":" ("+date.text()+")");
                    
                    URL url;
                    
                   try {
                   url = new URL(imageUrl);
		  
	     } catch (MalformedURLException e1) {
	         e1.printStackTrace();
 		     ((MyApp)getApplication()).analytics.send(new HitBuilders.ExceptionBuilder()
	             .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(" catched\n"+e1.getMessage(),e1))
	             .build());		
         return;
     }
  
                  // loaded stops the loop at the first non-null bitmap; up to ten attempts, each
                  // opening a new connection to the image URL.
                  Boolean loaded=false;
                  int retry2=0;
                  try 
                  {
	    do
	    {	  
		    
		        try(InputStream in=url.openConnection().getInputStream())
		        {
		        	final Bitmap bitmap = BitmapFactory.decodeStream(in);

		        	if(bitmap!=null)
	               {
		             loaded=true;
		             runOnUiThread(new Runnable(){
	
						@Override
						public void run() {
		
					        ImageView iv=findViewById(R.id.imageView1);
				            iv.setImageBitmap(bitmap);
					        zoomHelper.update();
					        TextView tv=findViewById(R.id.textViewTitleRage);
					        tv.setText(title);
					        hideProgress();
							
						}});
		    	    }
		    	else if(retry2==9)
		    	    showConnectionError();
	
			     }catch (IOException  | OutOfMemoryError  e) 
	     {
	           	        
	             e.printStackTrace();
	             if(retry2==9)
	             {
		 		    ((MyApp)getApplication()).analytics.send(new HitBuilders.ExceptionBuilder()
		             .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(" catched\n"+e.getMessage(),e))
		             .build());	
	                showConnectionError();
	             }
	                                       		         
	     }
    }while((++retry2)<10 && (loaded==false));
  } 
    catch(OutOfMemoryError e)
    {
       runOnUiThread(new Runnable(){

	@Override
	public void run() {
          Toast.makeText(getApplicationContext(),"Vous n'avez plus de mémoire. Veuillez fermer d'autres applicatoins",Toast.LENGTH_LONG).show();

        }
      });
           e.printStackTrace();
           ((MyApp)getApplication()).analytics.send(new HitBuilders.ExceptionBuilder()
  	             .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(" catched\n"+e.getMessage(),e))
  	             .build());	
    }
   
	  
              // Runs whether or not the image loaded: buttonNext is enabled when previousUrl is
              // set, buttonPrevious when nextUrl is set.
              runOnUiThread(new Runnable(){

	               @Override
	               public void run() {
		             Button nextButton=findViewById(R.id.buttonNext);

	                 Button previousButton=findViewById(R.id.buttonPrevious);
	                 if(!previousUrl.equals(""))
	                 {
	                     nextButton.setEnabled(true);
	                 }
	                  else
	                  {
	                     nextButton.setEnabled(false);
	                  }
	                  if(!nextUrl.equals(""))
	                  {
	                       previousButton.setEnabled(true);
	                  }
	                  else
	                  {
	                      previousButton.setEnabled(false);
	                  }

	             }});
              }}).start();

         }
   
   
	/**
	 * Shows nothing when the ad has not finished loading; lastAdTime is recorded only when it is
	 * actually shown.
	 */
	public void showInterstitial(InterstitialAd ad) 
	{
	    if (ad.isAdLoaded()) {
	        ad.show();
	        lastAdTime=System.currentTimeMillis();
	    }
	}
	/**
	 * Posts to the UI thread so background loaders can call it; the image view is hidden while the
	 * spinner is visible.
	 */
	public void showProgress()
	{
   runOnUiThread(new Runnable(){

		@Override
		public void run() {
			
			findViewById(R.id.linearLayoutForProgressBar).setVisibility(View.VISIBLE);
		    findViewById(R.id.imageView1).setVisibility(View.GONE);
		}});
     
	}
	
	/**
	 * Single place for the banner size, used by onCreate and onConfigurationChanged.
	 */
	BannerSize getAdSize()
	{
	    return BannerSize.DEFAULT;
	
	}
	
	/**
	 * Reverse of showProgress, also safe to call from background threads.
	 */
	public void hideProgress()
	{
		runOnUiThread(new Runnable(){

		@Override
		public void run() {
			
			
			findViewById(R.id.linearLayoutForProgressBar).setVisibility(View.GONE);
		    findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
		    
		    }});
	}
	/**
	 * 1*60*2000 is 120000 ms, two minutes; e.g. with lastAdTime 0 the difference is the current
	 * time, so the first call is always due.
	 */
	public void showInterstitialIfDue(InterstitialAd ad) 
	{
	  if((System.currentTimeMillis()-lastAdTime)>1*60*2000)
		  showInterstitial(ad);
		    
	}
	
	/**
	 * Builds a new banner for the new configuration; the old one is removed first so linearLayout1
	 * holds one banner, and index 0 places it at the top.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		LinearLayout ll=findViewById(R.id.linearLayout1);
		 if(bannerAd!=null){
		    ll.removeView(bannerAd);
		 }

	    bannerAd = new BannerView(this);
		bannerAd.setAdUnitId("YOUR_AD_UNIT_ID");
	    bannerAd.setAdSize(getAdSize());
		ll.addView(bannerAd,0);
		bannerAd.loadAd(new BannerRequest.Builder().build());
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Layout is set before any findViewById; the first comic load comes from onStart, not from
		// here.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		AdsSdk.initialize(MainActivity.this, new InitListener() {
			@Override
			public void onInitialized(InitStatus initializationStatus) {
			}
		});
	    ImageView iv=findViewById(R.id.imageView1);
	    // Zoom up to 5x on the comic image.
	    zoomHelper = new PhotoViewAttacher(iv);
	    zoomHelper.setMaximumScale(5f);
	    
		bannerAd = new BannerView(this);
		bannerAd.setAdUnitId("YOUR_AD_UNIT_ID");
		
		 bannerAd.setAdSize(getAdSize());
		LinearLayout ll=findViewById(R.id.linearLayout1);
		ll.addView(bannerAd,0);
		
      bannerAd.loadAd(new BannerRequest.Builder().build());
		final View nextButton= findViewById(R.id.buttonNext);
	    final View previousButton= findViewById(R.id.buttonPrevious);
		// buttonNext disables both buttons until the load sets them again; outside moderation it
		// loads previousUrl, the page's ".previous" link, and in moderation it moves to the next
		// higher index.
		nextButton.setOnClickListener( new View.OnClickListener(){
            
           @Override   
           public void onClick(View v) 
           {
        	    nextButton.setEnabled(false);
            	previousButton.setEnabled(false);
                                    
               ((MyApp)getApplication()).analytics.send(new HitBuilders.EventBuilder()
               .setCategory("click")
               .setAction("click_previous")
               .setLabel("Click on previous button")
               .build());
               if(moderationMode)
               {
            	   moderationPage++;
            	   loadModerationPage();
               }
               else
                   loadPage(previousUrl);
               // The interstitial check runs right after the load starts, without waiting for it.
               showInterstitialIfDue(nextInterstitialAd);
           }
       });
		// buttonPrevious loads nextUrl, the page's ".next" link, or in moderation goes one index
		// lower, staying at 0 when already there and reloading that page.
		previousButton.setOnClickListener(new View.OnClickListener(){
          
           @Override   
           public void onClick(View v) 
           {
        	   nextButton.setEnabled(false);
               previousButton.setEnabled(false);
            	
       		  ((MyApp)getApplication()).analytics.send(new HitBuilders.EventBuilder()
              .setCategory("click")
              .setAction("click_next")
              .setLabel("Click on next button")
              .build());
       		 if(moderationMode)
             {
             	 if(moderationPage>0)
           	         moderationPage--;
           	   
           	      loadModerationPage();
             }
             else
                loadPage(nextUrl);
       		showInterstitialIfDue(nextInterstitialAd);
           }
       });
		
		// Its onAdLoaded shows it at once, so this ad appears at startup regardless of the
		// two-minute rule, and it sets lastAdTime.
		interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
       InterstitialAdListener listener=new InterstitialAdListener() {
           @Override
           public void onInterstitialDisplayed(Ad ad) {

           }

           @Override
           public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
           }

           @Override
           public void onError(Ad ad, AdError adError) {
        	   Log.e("bla2",adError.getErrorMessage());

           }

           @Override
           public void onAdLoaded(Ad ad) {
               showInterstitial(interstitialAd);
           }

           @Override
           public void onAdClicked(com.facebook.ads.Ad ad) {

           }

           @Override
           public void onLoggingImpression(com.facebook.ads.Ad ad) {

           }
       };
       interstitialAd.loadAd(
               interstitialAd.buildLoadAdConfig()
                       .withAdListener(listener)
                       .build());
				
		// Kept loaded for navigation actions; onInterstitialDismissed loads it again.
		nextInterstitialAd = new InterstitialAd(MainActivity.this, "YOUR_PLACEMENT_ID");
		nextInterstitialAd.loadAd( nextInterstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                // Reload so the next interstitial is ready
                ad.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            	 Log.e("bla",adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        }).build());
        
			   
			   AlertDialog.Builder builder = new AlertDialog.Builder(this)
               .setTitle("Notez BD Rigolote")
               .setIcon(R.drawable.ic_launcher)
               .setMessage("Si vous aimez BD Rigolote, prenez un moment pour le noter. Merci de votre support !")
               .setPositiveButton("Noter !", null)
               .setNeutralButton("Plus tard", null)
               .setNegativeButton("Non merci", null);
	
            // Rating dialog handed to RatingPrompt with thresholds of 7 days and 20 launches, and
            // not shown after a crash.
            new RatingPrompt(this)
                 .setDialog(builder)
                 .setMinDays(7)
                 .setMinLaunches(20)
                 .setShowIfCrashed(false)
                 .init();
	
}

	
	
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.main, menu);
	return true;
  }
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		 // Handle presses on the action bar items
		final WeakReference<MenuItem> itemRef = new WeakReference<MenuItem>(item);
	    // Random comic: the item is disabled during the request, and the WeakReference lets the
	    // thread re-enable it without holding the menu item alive.
	    if(item.getItemId() == R.id.itemRandom)
	    {
		       item.setEnabled(false);
		       moderationMode=false;
		       new Thread(new Runnable(){

					public void run() {
						showProgress();
						Connection.Response res=null;
                    	 	int retry=0;
                    	 	do
                    	 	{
                     	   	 try {
					       	   	
	                        	// Redirects are not followed and HTTP errors do not throw, so the
	                        	// redirect status and its Location header can be read.
	                        	res = Jsoup.connect("http://www.bdrigolote.example/random.php").timeout(10000).ignoreHttpErrors(true).followRedirects(false).execute();
					           
					            // Only a 307 leads to a page; any other status shows an error, and
					            // since a response exists the loop ends without retrying.
					            if(res.statusCode() == 307)
			                   {
                                   loadPage(res.header("Location"));
			                   }
			                   else
			                   {
				                   showConnectionError();
			                   }
			         	     } catch (IOException e) {
			         	         e.printStackTrace();
			         	         if(retry==9)
			         	         {
			 		                 ((MyApp)getApplication()).analytics.send(new HitBuilders.ExceptionBuilder()
			             	             .setDescription(new StandardExceptionParser(getApplicationContext(), null).getDescription(" catched\n"+e.getMessage(),e))
			             	             .build());
			         	             showConnectionError();
			         	         }
                      	     }   
		              	}while((++retry)<10 && (res==null));
		              	// The item is re-enabled on the UI thread after the request, whatever its
		              	// outcome, if it still exists.
		              	final MenuItem menuItem = itemRef.get();
						if(menuItem!=null)
						{

								runOnUiThread(new Runnable(){
								     public void run(){
                                          menuItem.setEnabled(true);
								  }});
						}
					   }

		        }).start();
		        // Interstitial check runs immediately, before the random page loads.
		        showInterstitialIfDue(nextInterstitialAd);
				return true;
	     }
	  	else if(item.getItemId() == R.id.itemSite)
	  	{
	  		// Opens the current post in a browser, or the site home when no post is known.
	  		if(!currentUrl.equals(""))
	   	         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)));
	  		else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.bdrigolote.example")));
             return true;
	  	}
	  	else if(item.getItemId() ==R.id.itemPageFacebook)
	  	{
			// Tries the Facebook app URI first; startActivity throws when no app handles it, and
			// the catch then opens the web page.
			try {
				// get the Facebook app if possible
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
			} catch(Exception e) {
				// no Facebook app, revert to browser

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/bdrigolote")));
			}

			return true;
	  	}
	  	else if(item.getItemId() == R.id.itemShare)
	  	{
            ((MyApp)getApplication()).analytics.send(new HitBuilders.EventBuilder()
            .setCategory("share")
            .setAction("share")
            .setLabel("share "+currentUrl).build());
	  			// Shares currentUrl as plain text through the system chooser.
	  			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	  		    sharingIntent.setType("text/plain");
	  		    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Rage Comic");
	  	
	  	   sharingIntent.putExtra(Intent.EXTRA_TEXT,currentUrl);
	  	   startActivity(Intent.createChooser(sharingIntent, "Share via"));
	  	   return true;
	  	}
	  	else if(item.getItemId() == R.id.itemModeration)
	  	{
	  		setModerationMode(true);
	  		return true;
	  	}
	  	else if(item.getItemId() == R.id.itemLast)
	  	{
	  		// Clearing currentUrl makes loadCurrentComic fetch the home page and show the newest
	  		// post; setModerationMode also resets moderationPage.
	  		currentUrl="";
	  		setModerationMode(false);
	  		showInterstitialIfDue(nextInterstitialAd);
	  		return true;
	  	}
	  	else if(item.getItemId() == R.id.placerMarquePage)
	  	{
	  		// Bookmarks are refused in moderation mode, where currentUrl holds a moderation
	  		// permalink.
	  		if(moderationMode)
	  		{
	  			new AlertDialog.Builder(MainActivity.this)
	              .setMessage("Il n'est pas possible de placer un marque page dans la modération")
	              .setPositiveButton("Ok",null)
	              .show();
	  		    return true;

	  		}
	  		
	  		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	  		    @Override
	  		    public void onClick(DialogInterface dialog, int which) {
	  		        // Only the positive button saves; the negative button does nothing.
	  		        switch (which){
	  		        case DialogInterface.BUTTON_POSITIVE:
	  		        	 // Mode 0 is MODE_PRIVATE; commit writes synchronously, and a second
	  		        	 // bookmark overwrites the first under the same key.
	  		        	 SharedPreferences settings = getSharedPreferences("prefs",0);
	                     SharedPreferences.Editor editor = settings.edit();
	                     editor.putString("marquepage", currentUrl);
	                     editor.commit();
	                     Toast.makeText(getApplicationContext(), "Marque page placé",Toast.LENGTH_SHORT).show();
	  		            break;
	  		        }
	  		    }
	  		};

	  		new AlertDialog.Builder(MainActivity.this)
	  		    .setMessage("Êtes-vous sur de vouloir placer le marque page sur le rage comic actuel ?")
	  		    .setPositiveButton("Oui", dialogClickListener)
	  		    .setNegativeButton("Non", dialogClickListener)
	  		.show();
	  		

	  		   return true;
	  	}
	  	else if(item.getItemId() == R.id.allerMarquePage)
	  	{
	              SharedPreferences settings = getSharedPreferences("prefs",0);
	              // Empty default, so with no saved bookmark nothing happens.
	              String s=settings.getString("marquepage", "");
	              if(!s.equals(""))
	              {
	                 loadPage(s);
	              }
	  		   return true;
	  	}else 
	      	return false;
	 
	}
	
	 /**
	  * Reports the start to analytics, then loads or reloads the comic on every start.
	  */
	 @Override
     protected void onStart() {
         super.onStart();
         
         GoogleAnalytics gaInstance= GoogleAnalytics.getInstance(MainActivity.this);
         gaInstance.reportActivityStart(MainActivity.this);
        
         // 1*60*60*1000 is 3,600,000 ms, one hour; with lastAdTime still 0 the check passes on the
         // first start.
         if((System.currentTimeMillis()-lastAdTime)>1*60*60*1000)
         {
	         // The event only tells first-time ("interstitial") from repeat ("interstitial_bonus")
	         // cases; no ad is shown here.
	         if(MyApp.adsEnabled)
		     {
			      if(lastAdTime!=0)
			      {
			    	 ((MyApp)getApplication()).analytics.send(new HitBuilders.EventBuilder()
		                     .setCategory("ads")
		                     .setAction("interstitial_bonus")
		                     .setLabel("Interstitial bonus !")
		                     .build());
			      }
			      else
		           ((MyApp)getApplication()).analytics.send(new HitBuilders.EventBuilder()
	                             .setCategory("ads")
	                             .setAction("interstitial")
	                             .setLabel("Interstitial")
	                             .build());

		     }
         }
         
         loadCurrentComic();
     }

     @Override
     protected void onStop() {
         // Pairs with reportActivityStart in onStart.
         super.onStop();
         GoogleAnalytics gaInstance= GoogleAnalytics.getInstance(MainActivity.this);
         gaInstance.reportActivityStop(MainActivity.this);
     
     }
         
}
