package com.welriVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.domain.Auction;
import com.domain.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que extiende de @see {BroadcastReceiver} para recibir los mensajes de
 * las subastas enviados por PubNub.
 */
public class PubnubReceiver extends BroadcastReceiver 
{
	private HomeActivity activity;
	
	// IDs de los últimos mensajes pubnub recibidos
    private ArrayList<Integer> mLastAppended = new ArrayList<Integer>();
    private ArrayList<Integer> mLastProcessing = new ArrayList<Integer>();

	/**
	 * Constructor
	 */
	public PubnubReceiver() 
	{
		super();		
	}
	
	/**
	 * Constructor por activity
	 */
	public PubnubReceiver(HomeActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Guarda el id del último mensaje recibido
	 */
	private void push(Integer id, ArrayList<Integer> list) 
	{
        // Newest id goes first; after ids 1 to 6 arrive the list is [6, 5, 4, 3, 2].
        list.add(0, id);
        // Caps the history at five entries by dropping the oldest.
        if (list.size() > 5) list.remove(list.size() - 1);
    }
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		// onReceive reads the activity's message list, so this receiver must be built with the
		// HomeActivity constructor, not the empty one.
		List<String> pMessages = activity.getPubnub_Messages();
		
		// Drains the shared list completely; each message is taken off the front before parsing,
		// so a message that fails is dropped rather than retried.
		while (pMessages.size() > 0)
		{
			String message = pMessages.get(0);
			
			// remove(Object) drops the first equal entry, which is the one just read at index 0.
			pMessages.remove(message);
	
			try 
	     	{
				// Declara el JSonArray
	     		JSONArray mJSonArrayMessage = null;
    			JSONObject ms_obj = null;
    			String method = null;
    			JSONObject data = null;
    			
    			mJSonArrayMessage = new JSONArray(message);
    			// Only the first element of the JSON array is handled; any further elements are
    			// ignored.
    			ms_obj = mJSonArrayMessage.getJSONObject(0);
    			
    			method = (ms_obj.getString("method"));
    			data = ms_obj.getJSONObject("data");
    			
    			// Busca la subasta donde puede estar
	     		Auction auction = ((System) context).getAuction_credit_list().get(data.getString("id"));
	     		
	     		// The id is looked up in credit, token, reserved and playing maps in that order;
	     		// the first map holding it wins, and auction stays null if none do.
	     		if (auction == null)
	     			auction = ((System) context).getAuction_token_list().get(data.getString("id"));
	     		
	     		if (auction == null)
	     			auction = ((System) context).getMy_auctions().get(data.getString("id"));
	     		
	     		if (auction == null)
	     			auction = ((System) context).getPlayingAuctions().get(data.getString("id"));
	     		
	     		// Actualización de subasta
	     		if (method.equals("updateAuction"))
	     		{
    				// Actualización de la subasta
					if(auction != null) 
					{
						// Tiempo restante de la subasta
						if (data.has("timeleft")) 
						{ 
							auction.setTimeleft(data.getInt("timeleft"));
						}
						
						// Progreso de la subasta
						if (data.has("completion")) 
						{ 
							// completion and bidders arrive as strings and are parsed to int here.
							auction.setCompletion(Integer.parseInt(data.getString("completion")));
						}
						// Número de pujadores
						if (data.has("bidders")) 
						{ 
							auction.setBidders(Integer.parseInt(data.getString("bidders")));
						}
						
						// Fecha de inicio de la subasta
						if (data.has("startDate")) 
						{ 
							auction.setStart_date(Auction.parseDate(data.getString("startDate")));
						}
						
						// Sincronización del estado de la subasta
						if (data.has("status"))
						{							
							// Actualización del estado
							String old_status = auction.getStatus();							
							// old_status is captured before this overwrite, so the checks below
							// compare the new status against the previous one.
							auction.setStatus(data.getString("status"));
							
							// Cuando está procesandose
							if (auction.getStatus().equals("processing") && !old_status.equals("pause") && !mLastProcessing.contains(data.getInt("id")))
							{
								// Start the clock to count
								startClock(context, auction);
								
								// Actualización de la subasta
								BiddingGeneralFragment fragment = (BiddingGeneralFragment) this.activity.getGeneralFragments().get(HomeActivity.BIDDING_INDEX);
					    		// Refreshes only bidding pages showing this auction whose view
					    		// already exists.
					    		for (String key : fragment.getCollectionPagerAdapter().getFragments().keySet())
					    		{
					    			BiddingFragment f = (BiddingFragment) fragment.getCollectionPagerAdapter().getFragments().get(key);
					    			if (auction.getAuctionId() == f.getAuction().getAuctionId())
					    			{
					            		if (f.getView() != null)
					            		{
					            			f.updateFragmentTexts(f.getView());
					            		}
					    			}
					    		}
		                        // Remembering the id stops a repeated processing message for the
		                        // same auction from starting the clock twice; only the last five
		                        // ids are kept.
		                        push(data.getInt("id"), mLastProcessing);
							}
			
							// Fin de la cuenta atrás
							if (data.getString("status").equals("waiting_payment"))
							{
								// Fin de la subasta
								finishAuction(ms_obj, context, auction);
							}
							
							// Switch para el estado anterior de la subasta
							switch (old_status) 
							{
								case "precap":
									// Only the precap to waiting change moves the auction out of
									// the precap lists; any other change from precap just
									// refreshes its displays.
									if (data.getString("status").equals("waiting"))
									{
										// Remueve las subastas de la lista de espera
										removeAuctionFromPrecapLists(context, auction);
										
										// Control almacenado
										int stored = -1;
										
										// Si ha apostado
										if (auction.getPlaced() > 0)
										{
											// Si se añade a las subastas de jugar
											if (((System) context).getPlayingAuctions().put(String.valueOf(auction.getAuctionId()), auction) == null)
											{
												// Envía un mensaje y lanza el servicio de reporte
												Toast toast = Toast.makeText(context, "The auction for " + auction.getItem().getName() + " is now in 'Bidding'", Toast.LENGTH_LONG);
												// put returned null, meaning the auction was not
												// already playing, so the toast, report service and
												// counter update happen once per auction.
												toast.show();
												
												// Comienza el servicio de reporte
												Intent serviceIntent = new Intent(context, AuctionScheduleService.class);
												serviceIntent.putExtra("auction_id", auction.getAuctionId());
												context.startService(serviceIntent);
												
												// Actualización del contador
												TextView bidding_counter = (TextView) activity.findViewById(R.id.bidding_counter);
												((System) activity.getApplicationContext()).getBidding_counter().add(auction);
												if (((System) activity.getApplicationContext()).getBidding_counter().size() > 0)
												{
													bidding_counter.setText("" + ((System) activity.getApplicationContext()).getBidding_counter().size());
													bidding_counter.setVisibility(View.VISIBLE);
												}
											}
											
											// Localización de la subasta
											stored = 3;
										}
										else if (((System) context).getPlayingAuctions().get(String.valueOf(auction.getAuctionId())) != null)
										{
											// Estaba almacenada y se debe mostrar
											stored = 3;
										}

										// Actualización de la vista con la subasta
										Intent broadcastIntent = new Intent("auctionsList");
										// Listeners get the auction id and list 3 when it sits in
										// the playing map, or -1 when it was not kept there.
										broadcastIntent.putExtra("auction", auction.getAuctionId());
										
										// Indica la lista a la que pertenece la subasta
										broadcastIntent.putExtra("list", stored);
										LocalBroadcastManager.getInstance(context)
									    	.sendBroadcast(broadcastIntent);
									} 
									else 
									{
										// Actualiza la subasta
										updatePrecapAuction(context, auction);
									}
									break;
								case "pause":
									// The processing branch above skips startClock when coming
									// from pause, so resuming only refreshes the bidding texts.
									if (data.getString("status").equals("processing"))
									{
										// Actualiza la subasta
										resumeBiddingAuction(auction);
									}
									break;
								case "processing":
									// Going to pause redraws the bidding pages, whose pause
									// branch locks the BID button.
									if (data.getString("status").equals("pause"))
									{
										resumeBiddingAuction(auction);
									}
									break;
							}
						}
					} 
	     		}
	     		else if (method.equals("appendAuction"))
	     		{	     		
		     		// An appendAuction whose id is among the last five appended is ignored.
		     		if (!mLastAppended.contains(data.getInt("id")))
		     		{
		     			HashMap<String, Auction> credit = ((System) context).getAuction_credit_list();
		     			HashMap<String, Auction> token = ((System) context).getAuction_token_list();
		     				
		         		try 
		        		{    
		        			// Carga la subasta
		        			Auction newAuction = new Auction(data);	        			
		        			// bid_type "bid" goes to the credit map; every other value goes to the
		        			// token map.
		        			if (newAuction.getBid_type().equals("bid"))
		        			{
		        				credit.put(String.valueOf(newAuction.getAuctionId()), newAuction);
		        			}
		        			else
		        			{
		        				token.put(String.valueOf(newAuction.getAuctionId()), newAuction);
		        			}
		        			
		        			// Actualización del sistema y del adapter
		        			((AuctionsGeneralFragment) this.activity.getGeneralFragments().get(HomeActivity.AUCTIONS_INDEX))
		        				.actualize_adapter(context, newAuction.getAuctionId(), 1);
		
		                    // Almacén del ID del último mensaje recibido
		                    push(data.getInt("id"), mLastAppended);
		        		} 
		        		catch (Exception e) 
		        		{
		        			// A failure building the auction or updating the adapter is logged and
		        			// the id is not recorded, so a later copy of the message is processed
		        			// again.
		        			e.printStackTrace();
		        		}
		        	} 
	     		}
			} 
			catch (JSONException e) 
	     	{
				// A malformed message is logged and skipped; the loop continues with the next one.
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * Arranca el reloj
	 */
	private void startClock(Context context, Auction auction) throws JSONException
	{
		// Lanza el intent en el Service
		Intent intent = new Intent(context, ClockService.class);
		// action 0 is sent when processing starts; finishAuction sends action 1 for the same
		// auction id.
		intent.putExtra("action", ClockService.ADD_CLOCK_FLAG);

		// Parámetros de ejecución
    	intent.putExtra("auction_id", String.valueOf(auction.getAuctionId()));

        // Lanza el intent
    	context.startService(intent);
	}
	
	/**
	 * Elimina la subasta de las listas en calentamiento
	 */
	private void removeAuctionFromPrecapLists(Context context, Auction auction) throws JSONException
	{
		// Se quita de la lista de créditos
		if (((System) context).getAuction_credit_list().containsKey("" + auction.getAuctionId()))
		{
			((System) context).getAuction_credit_list().remove("" + auction.getAuctionId());
		}
		
		// Se quita de la lista de tokens
		if (((System) context).getAuction_token_list().containsKey("" + auction.getAuctionId()))
		{
			((System) context).getAuction_token_list().remove("" + auction.getAuctionId());
		}
		
		// Se quita de la lista de reservas
		if (((System) context).getMy_auctions().containsKey("" + auction.getAuctionId()))
		{
			((System) context).getMy_auctions().remove("" + auction.getAuctionId());
		}
	}

	/**
	 * Actualiza la subasta en calentamiento
	 */
	private void updatePrecapAuction(Context context, Auction auction) throws JSONException
	{
		// Subasta en la lista de tokens o créditos
		if (((System) context).getAuction_credit_list().containsKey("" + auction.getAuctionId()) || ((System) context).getAuction_token_list().containsKey("" + auction.getAuctionId()))
		{
			// Fragment de la subasta
			AuctionsGeneralFragment fragment = (AuctionsGeneralFragment) activity.getGeneralFragments().get(HomeActivity.AUCTIONS_INDEX);

			// Actualiza el listado actual
			AuctionsFragment auctFragment = (AuctionsFragment) fragment.getCollectionPagerAdapter().getItem(0);
			// The list that holds the auction (credit or token auctions) is refreshed.
			(((System) context).getAuction_credit_list().containsKey("" + auction.getAuctionId()) ? auctFragment.getAdapter_credit() : auctFragment.getAdapter()).notifyDataSetChanged();
		}
		
		// Subasta en la lista de reservas
		if (((System) context).getMy_auctions().containsKey("" + auction.getAuctionId()))
		{
			// Fragment de la subasta
			ReserveGeneralFragment fragment = (ReserveGeneralFragment) activity.getGeneralFragments().get(HomeActivity.RESERVE_INDEX);
			
			// Actualiza la vista de la subasta en la lista
    		for (String key : fragment.getCollectionPagerAdapter().getFragments().keySet())
    		{
    			ReserveFragment f = (ReserveFragment) fragment.getCollectionPagerAdapter().getFragments().get(key);
    			if (auction.getAuctionId() == f.getAuction().getAuctionId())
    			{
    				// The flag is set even when the fragment has no view yet, so it can pick up
    				// the new values when drawn.
    				f.setDataUpdatedByPubnub(true);
            		if (f.getView() != null)
            		{
    	    			((TextView) f.getView().findViewById(R.id.auctionCompletion)).setText(auction.getCompletion() + "%");
    	    			((TextView) f.getView().findViewById(R.id.auctionBidders)).setText("" + auction.getBidders());
            		}
    			}
    		}
		}
	}
	
	/**
	 * Fin de la subasta
	 */
	private void finishAuction(JSONObject ms_obj, Context context, Auction auction) throws JSONException
	{
		// Captura los datos del objeto
		JSONObject data = ms_obj.getJSONObject("data");
		
		// Captura el timestamp
		String timestamp = null;
		// timestamp is optional; won date is set only when it is present.
		if (ms_obj.has("timestamp"))
		{
			timestamp = ms_obj.getString("timestamp");
		}
		
		// Parametros del intent
	    Intent intent = new Intent(context, ClockService.class);
	    // The clock service is told to end before the winner data is read, so it runs even if
	    // later fields fail to parse.
	    intent.putExtra("action", ClockService.REMOVE_CLOCK_FLAG);
	    intent.putExtra("auction_id", String.valueOf(auction.getAuctionId()));
	    context.startService(intent);
		
		// Coloca el importe ganado
		auction.setWon_price(Double.valueOf(data.getString("won_price")));
		
		// Timestamp
		if (timestamp != null)
		{
			auction.setWon_date(Auction.parseDate(timestamp));
		}
		
		// Datos del ganador
		JSONObject winnerData = data.getJSONObject("winner");
		// org.json's NULL equals null, so a JSON null facebookId, like an empty id, leads to the
		// lost screen with no winner set.
		if (!winnerData.getString("id").equals("") && !winnerData.get("facebookId").equals(null))
		{
		    // Datos del Winner
			Member winner = new Member();
			winner.setDisplay_name(winnerData.getString("displayName"));
			winner.setFacebook_id(winnerData.getString("facebookId"));
			winner.setFirst_name(winnerData.getString("firstName"));
			winner.setId(winnerData.getInt("id"));
			
			// Le asigna el "winner" a la subasta
			auction.setWinner(winner);
			
			// Actualiza el estado de las subastas ganadas
			if (winner.getId() == ((System) context).getUser_profile().getId())
			{
				// Aumenta el número de subastas ganadas
				((System) context).getUser_profile().setWon_auctions(((System) context).getUser_profile().getWon_auctions()+1);
				
				// Dialogo win or loose
				if (auction.getBid_type().equals("bid"))
				{
					Intent winactivity = new Intent(context, AuctionWon.class);
					winactivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					winactivity.putExtra("image", auction.getItem().getItemImage());
					winactivity.putExtra("name", auction.getItem().getName());
					winactivity.putExtra("won_price", auction.getWon_price());
					context.startActivity(winactivity);
				}
				else // FREE-TOKEN
				{
					// ganar token
					Intent winactivity = new Intent(context, AuctionFreeToken.class);
					winactivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					winactivity.putExtra("image", auction.getItem().getItemImage());
					winactivity.putExtra("name", auction.getItem().getName());
					winactivity.putExtra("Retail_price", auction.getItem().getRetail_price());
					context.startActivity(winactivity);
				}
				
			}
			else
			{
				// Lost
				Intent lostactivity = new Intent(context, AuctionLost.class);
				lostactivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				lostactivity.putExtra("image", auction.getItem().getItemImage());
				lostactivity.putExtra("name", auction.getItem().getName());
				context.startActivity(lostactivity);
			}

			// Actualiza el estado del usuario
			((System) context).getUser_profile().setActual_auctions(((System) context).getUser_profile().getActual_auctions()-1);
			// Profile counters change only when winner data exists; listeners of "updateUser"
			// refresh after actual auctions drops by one.
			LocalBroadcastManager.getInstance(context)
			    .sendBroadcast(new Intent("updateUser"));
		}
		else
		{
			// Lost
			Intent lostactivity = new Intent(context, AuctionLost.class);
			// Without usable winner data the lost screen is shown and no profile counter changes.
			lostactivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			lostactivity.putExtra("image", auction.getItem().getItemImage());
			lostactivity.putExtra("name", auction.getItem().getName());
			context.startActivity(lostactivity);
		}
		
		// Auction to remove
        if (((System) this.activity.getApplicationContext()).getBidding_counter().contains(auction))
		{
        	((System) this.activity.getApplicationContext()).getBidding_counter().remove(auction);
		}
        
        // Contador de auctiones en curso
		TextView bidding_counter = (TextView) activity.findViewById(R.id.bidding_counter);
		// The counter text always shows the current size and is hidden once it reaches zero.
		bidding_counter.setText(""+((System) this.activity.getApplicationContext()).getBidding_counter().size());
		if (((System) this.activity.getApplicationContext()).getBidding_counter().size() == 0)
		{
			bidding_counter.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Actualiza la subasta en proceso tras la pausa
	 */
	private void resumeBiddingAuction(Auction auction) throws JSONException
	{
		// Actualización de la subasta
		BiddingGeneralFragment fragment = (BiddingGeneralFragment) this.activity.getGeneralFragments().get(HomeActivity.BIDDING_INDEX);
		// Refreshes only bidding pages showing this auction whose view already exists.
		for (String key : fragment.getCollectionPagerAdapter().getFragments().keySet())
		{
			BiddingFragment f = (BiddingFragment) fragment.getCollectionPagerAdapter().getFragments().get(key);
    		if (auction.getAuctionId() == f.getAuction().getAuctionId())
    		{
    			if (f.getView() != null)
        		{
	    			f.updateFragmentTexts(f.getView());
        		}
    		}	    		
    	}
	}
}
