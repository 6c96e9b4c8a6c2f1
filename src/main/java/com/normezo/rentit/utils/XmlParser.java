/*
 * Downloads XML responses from URLs and turns them into the app's data objects: countries,
 * locations, currencies, car rates, user and driver IDs, bookings and payment details. Each public
 * method first calls getXmlNodeList, which fetches and parses the document and hands back the root
 * element's direct children. It then calls cleanNodeList to keep the children whose names contain
 * the expected tag, and maps each child element's text onto a setter by its exact or partial name.
 * A null result means the fetch or parse failed and an error was already reported; elements that
 * are absent or empty simply leave fields unset.
 */
package com.normezo.rentit.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.normezo.rentit.app.Constants;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Booking;
import com.normezo.rentit.data.Car;
import com.normezo.rentit.data.Country;
import com.normezo.rentit.data.Currency;
import com.normezo.rentit.data.Location;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless holder of static parsing methods. The lint suppression allows HashMap with Integer
 * keys, which getCarsData builds for type groups.
 */
@SuppressLint("UseSparseArrays")
public class XmlParser {
	

	/**
	 * Return the {@code NodeList} object from the Xml response stored in a 
	 * web document accessible by {@code url}, or null if any error occurs.
	 * Method for internal use only.
	 * @param url
	 * @return {@code NodeList} or null
	 */
	private static NodeList getXmlNodeList(String url) {
		// Any failure, whether a bad URL, an I/O error or malformed XML, lands in the single catch
		// below, so callers only ever see a NodeList or null.
		try {
			Log.d(Constants._TAG, "Sending request to " + url);

			// A fresh factory and builder per call, so concurrent calls share no parser state.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turning off external general and parameter entities stops the parser from fetching
			// or inlining outside content named in the response; if the platform parser rejects
			// the features, parsing goes on with its defaults.
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException pce) {
				// the platform parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();

			// The stream is closed in the finally block, so it is released even when parse throws;
			// the exception still reaches the outer catch.
			InputStream input = new URL(url).openStream();
			Document doc;
			try {
				doc = db.parse(input);
			} finally {
				input.close();
			}
			Element rootElem = doc.getDocumentElement();
			// Only the root's direct children are returned, and these include whitespace text
			// nodes between elements, which is why callers filter through cleanNodeList.
			return rootElem.getChildNodes();

		} catch (Exception e) {
			e.printStackTrace();
			// The error code is chosen by connectivity: with a working internet connection the
			// failure is blamed on the server, otherwise on the connection. Either way the method
			// then returns null.
			if(NetworkManager.isConnectedToInternet())
				RentitApplication.notifyError(Constants.SERVER_ERROR);
			else 
				RentitApplication.notifyError(Constants.CONNECTION_ERROR);
		}
		return null;
	}
	
	/**
	 * Parses driver-country records whose fields use mixed-case names ("CountryName", "ISO2Code"),
	 * unlike getCoutriesData, which reads "countryname" and "countryISO2Code".
	 */
	public static ArrayList<Country> getDriverCoutriesData(String url) { 
		ArrayList<Country> countries = new ArrayList<Country>(); 
		NodeList nl = getXmlNodeList(url);

		// Matching is case-sensitive and by substring, so "Country" keeps elements such as
		// "Country" but not a lowercase "country".
		ArrayList<Node> list = cleanNodeList(nl, "Country"); 
		
		// A null list can only come from getXmlNodeList failing, since cleanNodeList returns null
		// only for a null input.
		if(list != null){ 
			Log.i(Constants._TAG, "Downloaded " + list.size() + " items");
			for (int i = 0; i < list.size(); i++) {
				Node node = list.get(i);
				if (node.getNodeType() == Node.ELEMENT_NODE){
					Element el = (Element) node;
					NodeList nnl = el.getChildNodes();
					Country country = new Country(); 
					for(int j = 0; j < nnl.getLength(); j++){
						Node n = nnl.item(j); 
						if (n.getNodeType() == Node.ELEMENT_NODE){
							Element e = ((Element) n); 
							if ((e.getNodeName().equals("countryID") && (e.getFirstChild() != null))){ 
								// Integer.valueOf throws NumberFormatException on non-numeric
								// text; nothing here catches it, so it propagates to the caller.
								country.setId(Integer.valueOf(e.getFirstChild().getNodeValue())); 
							}else if ((e.getNodeName().equals("CountryName") && (e.getFirstChild() != null))){ 
								country.setName(e.getFirstChild().getNodeValue());
							}else if ((e.getNodeName().equals("ISO2Code") && (e.getFirstChild() != null))){ 
								country.setISO2Code(e.getFirstChild().getNodeValue()); 
							}else if ((e.getNodeName().equals("countryOriginalName") && (e.getFirstChild() != null))){ 
								country.setOriginalName(e.getFirstChild().getNodeValue()); 
							} 
						} 
					} 
					// A country is added even when none of its child names matched, leaving it
					// with default field values.
					countries.add(country);
				} 
			} 

			return countries; 
		}else 
			return null; 
	}
	
	/**
	 * Location responses may wrap their records in an extra container element, so the method first
	 * looks for it before filtering.
	 */
	public static ArrayList<Location> getLocationsData(String url) { 
		ArrayList<Location> locations = new ArrayList<Location>(); 
		NodeList nl = getXmlNodeList(url);

		// Moves into the first root child whose name contains "locations" and filters that child's
		// children instead. If no such child exists, the root's own children are filtered.
		if(nl != null)
			for(int i = 0; i < nl.getLength(); i++){ 
				if(nl.item(i).getNodeName().contains("locations")){ 
					nl = nl.item(i).getChildNodes(); 
					break; 
				} 
			} 

		// Nodes that pass cleanNodeList are named after a tag, never "#text", so the cast to
		// Element on the next lines holds.
		ArrayList<Node> list = cleanNodeList(nl, "location"); 
		if(list != null){ 
			Log.i(Constants._TAG, "Downloaded " + list.size() + " items");
			for (int i = 0; i < list.size(); i++) {
				Node node = list.get(i);
				Element el = (Element) node;
				NodeList nlin = el.getChildNodes();
				Location location = new Location();
				for(int j = 0; j < nlin.getLength(); j++){
					Node n = nlin.item(j); 
					if (n.getNodeType() == Node.ELEMENT_NODE){
						Element e = ((Element) n);
						if ((e.getNodeName().equals("locationID") && (e.getFirstChild() != null))){ 
							location.setID(e.getFirstChild().getNodeValue()); 
						}else if ((e.getNodeName().equals("locationName") && (e.getFirstChild() != null))){ 
							location.setName(e.getFirstChild().getNodeValue());
							// A name containing this fixed sequence, with a space on each side,
							// has every occurrence rewritten to " - ".
							if(location.getName().contains(" ï¿½ "))
								location.setName(location.getName().replace(" ï¿½ "," - ")); 
						}else if ((e.getNodeName().equals("comune") && (e.getFirstChild() != null))){ 
							location.setCity(e.getFirstChild().getNodeValue()); 
						}else if ((e.getNodeName().equals("Latitudine") && (e.getFirstChild() != null))){ 
							// Latitude and longitude must be plain decimal text; Double.valueOf
							// throws otherwise, and the exception propagates.
							location.setLatitude(Double.valueOf(e.getFirstChild().getNodeValue()));
						}else if ((e.getNodeName().equals("Longitudine") && (e.getFirstChild() != null))){ 
							location.setLongitude(Double.valueOf(e.getFirstChild().getNodeValue())); 
						} 
					} 
				} 
				locations.add(location); 
			} 
			return locations; 
		}else 
			return null; 
	} 
	
	/**
	 * Same shape as getDriverCoutriesData, but it expects lowercase "country" records and the
	 * field names "countryname" and "countryISO2Code".
	 */
	public static ArrayList<Country> getCoutriesData(String url) { 
		ArrayList<Country> countries = new ArrayList<Country>(); 
		NodeList nl = getXmlNodeList(url); 
		ArrayList<Node> list = cleanNodeList(nl, "country"); 
		if(list != null){ 
			Log.i(Constants._TAG, "Downloaded " + list.size() + " items");
			for (int i = 0; i < list.size(); i++) {
				Node node = list.get(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element el = (Element) node;
					NodeList nnl = el.getChildNodes();
					Country country = new Country(); 
					for(int j = 0; j < nnl.getLength(); j++){ 
						Node n = nnl.item(j); 
						if (n.getNodeType() == Node.ELEMENT_NODE){ 
							Element e = ((Element) n); 
							if ((e.getNodeName().equals("countryID") && (e.getFirstChild() != null))){ 
								country.setId(Integer.valueOf(e.getFirstChild().getNodeValue())); 
							}else if ((e.getNodeName().equals("countryname") && (e.getFirstChild() != null))){ 
								country.setName(e.getFirstChild().getNodeValue()); 
							}else if ((e.getNodeName().equals("countryISO2Code") && (e.getFirstChild() != null))){ 
								country.setISO2Code(e.getFirstChild().getNodeValue()); 
							}else if ((e.getNodeName().equals("countryOriginalName") && (e.getFirstChild() != null))){ 
								country.setOriginalName(e.getFirstChild().getNodeValue());
							} 
						} 
					} 
					countries.add(country); 
				} 
			} 
			return countries; 
		} 
		return null; 
	}
	
	/**
	 * Currency IDs are kept as strings. getCarsData later resolves its "currency" values through
	 * DataManager.getCurrencyById, so the IDs parsed here have to match those values.
	 */
	public static ArrayList<Currency> getCurrenciesData(String url) { 
		ArrayList<Currency> currencies = new ArrayList<Currency>(); 
		NodeList nl = getXmlNodeList(url);

		ArrayList<Node> list = cleanNodeList(nl, "currency"); 
		if(list != null){ 
			Log.i(Constants._TAG, "Downloaded " + list.size() + " items");
			for (int i = 0; i < list.size(); i++) {
				Node node = list.get(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element el = (Element) node;
					NodeList nnl = el.getChildNodes();
					Currency currency = new Currency();
					for(int j = 0; j < nnl.getLength(); j++){ 
						Node n = nnl.item(j); 
						if (n.getNodeType() == Node.ELEMENT_NODE){
							Element e = ((Element) n); 
							if ((e.getNodeName().equals("id") && (e.getFirstChild() != null))){ 
								currency.setId(e.getFirstChild().getNodeValue()); 
							}else if ((e.getNodeName().equals("name") && (e.getFirstChild() != null))){ 
								currency.setName(e.getFirstChild().getNodeValue()); 
							} 
						} 
					} 
					currencies.add(currency);
				} 
			} 
			return currencies; 
		} 
		return null; 
	}
	
	public static ArrayList<Car> getCarsData(String url) { 
		ArrayList<Car> vehicles = new ArrayList<Car>(); 
		NodeList nl = getXmlNodeList(url); 

		// Each root child whose name contains "rate" becomes one Car; the name check also lets the
		// Element cast below hold.
		ArrayList<Node> list = cleanNodeList(nl, "rate"); 
		if(list != null){ 
			Log.i(Constants._TAG, "Downloaded " + list.size() + " items");
			for (int i = 0; i < list.size(); i++) {
				Node node = list.get(i);
				Element el = (Element) node;
				NodeList nnl = el.getChildNodes();
				Car car = new Car(); 
				for(int j = 0; j < nnl.getLength(); j++){ 
					Node n = nnl.item(j); 
					if (n.getNodeType() == Node.ELEMENT_NODE){ 

						Element e = ((Element) n); 
						// normalize merges adjacent text nodes, so getFirstChild returns the
						// element's whole text rather than a fragment.
						e.normalize();
						if ((e.getNodeName().equals("available") && (e.getFirstChild() != null)))
							switch(Integer.valueOf(e.getFirstChild().getNodeValue())) {
								case 0: car.setAvailability(false); break;
								case 1: car.setAvailability(true); break;
							}
						else if ((e.getNodeName().equals("typeID") && (e.getFirstChild() != null))){ 
							car.setTypeID(e.getFirstChild().getNodeValue()); 
						}else if ((e.getNodeName().equals("typeName") && (e.getFirstChild() != null))){ 
							car.setTypeName(e.getFirstChild().getNodeValue()); 
						}else if ((e.getNodeName().equals("automatic") && (e.getFirstChild() != null))){ 
							// Boolean.valueOf is true only for "true" in any letter case, so a
							// value of "1" becomes false.
							car.setAutomatic(Boolean.valueOf(e.getFirstChild().getNodeValue()));
						}else if ((e.getNodeName().equals("ac") && (e.getFirstChild() != null))){ 
							car.setAirConditioning(Boolean.valueOf(e.getFirstChild().getNodeValue())); 
						}else if ((e.getNodeName().equals("vehicle") && (e.getFirstChild() != null))){ 
							car.setVehicleName(e.getFirstChild().getNodeValue()); 
						}else if ((e.getNodeName().equals("adults") && (e.getFirstChild() != null))){ 
							car.setAdults(Integer.valueOf(e.getFirstChild().getNodeValue())); 
						}else if ((e.getNodeName().equals("childrens") && (e.getFirstChild() != null))){ 
							car.setChildrens(Integer.valueOf(e.getFirstChild().getNodeValue())); 
						}else if ((e.getNodeName().equals("luggages") && (e.getFirstChild() != null))){ 
							car.setLuggages(Integer.valueOf(e.getFirstChild().getNodeValue())); 
						}else if ((e.getNodeName().equals("photo") && (e.getFirstChild() != null))){ 
							// The image is downloaded synchronously during parsing, so each rate
							// with a photo or supplier logo adds network round trips before the
							// list returns.
							car.setIcon(ServerDialer.downloadBitmap(e.getFirstChild().getNodeValue())); 
						}else if ((e.getNodeName().equals("supplierLogo") && (e.getFirstChild() != null))){ 
							car.setSupplierPhoto(ServerDialer.downloadBitmap(e.getFirstChild().getNodeValue())); 
						}else if ((e.getNodeName().equals("outOfHour") && (e.getFirstChild() != null))){ 
							car.setOutOfHour(Boolean.valueOf(e.getFirstChild().getNodeValue())); 
						}else if ((e.getNodeName().equals("unlimitedMileage") && (e.getFirstChild() != null))){ 
							car.setUnlimitedMileage(Boolean.valueOf(e.getFirstChild().getNodeValue())); 
						}else if ((e.getNodeName().equals("kmDay") && (e.getFirstChild() != null))){ 
							car.setKmDay(Integer.valueOf(e.getFirstChild().getNodeValue())); 
						}else if ((e.getNodeName().equals("currency") && (e.getFirstChild() != null))){ 
							// The currency ID is resolved through DataManager, so the Car gets
							// whatever that lookup holds at parse time.
							car.setCurrency(DataManager.getCurrencyById(e.getFirstChild().getNodeValue()));
						}else if ((e.getNodeName().equals("amount") && (e.getFirstChild() != null))){ 
							car.setAmount(Double.valueOf(e.getFirstChild().getNodeValue())); 
						}else if ((e.getNodeName().equals("CCCharge") && (e.getFirstChild() != null))){ 
							car.setCCCharge(Double.valueOf(e.getFirstChild().getNodeValue()));
						}else if ((e.getNodeName().equals("rateID") && (e.getFirstChild() != null))){ 
							car.setRateID(e.getFirstChild().getNodeValue()); 
						}else if ((e.getNodeName().equals("rateTS") && (e.getFirstChild() != null))){ 
							car.setRateTS(e.getFirstChild().getNodeValue()); 
						}else if ((e.getNodeName().equals("requestID") && (e.getFirstChild() != null))){ 
							car.setRequestID(e.getFirstChild().getNodeValue());
						}else if ((e.getNodeName().equals("bookUrl") && (e.getFirstChild() != null))){ 
							// A malformed URL is only logged; the field stays unset and parsing of
							// the remaining fields continues. The same handling applies to xmlUrl,
							// termsUrl and termsUrlHtml.
							try {
								car.setBookUrl(new URL( e.getFirstChild().getNodeValue()));
							} catch (Exception e1) {
								e1.printStackTrace();
							} 
						}else if ((e.getNodeName().equals("xmlUrl") && (e.getFirstChild() != null))){ 
							try {
								car.setXmlUrl(new URL(e.getFirstChild().getNodeValue())); 
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}else if ((e.getNodeName().equals("termsUrl") && (e.getFirstChild() != null))){ 
							try {
								car.setTermsUrl(new URL(e.getFirstChild().getNodeValue()));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}else if ((e.getNodeName().equals("bookingEngine") && (e.getFirstChild() != null))){ 
							car.setBookingEngine(e.getFirstChild().getNodeValue());
						}else if ((e.getNodeName().equals("VALStatusID") && (e.getFirstChild() != null))){ 
							car.setVALStatusID(Integer.valueOf(e.getFirstChild().getNodeValue()));
						}else if ((e.getNodeName().equals("VALStatusName") && (e.getFirstChild() != null))){ 
							car.setVALStatusName(e.getFirstChild().getNodeValue());
						}else if ((e.getNodeName().equals("locationTypeID") && (e.getFirstChild() != null))){
							car.setLocationTypeID(Integer.valueOf(e.getFirstChild().getNodeValue()));
						}else if ((e.getNodeName().equals("locationTypeName") && (e.getFirstChild() != null))){ 
							car.setLocationTypeName(e.getFirstChild().getNodeValue());
						}else if ((e.getNodeName().equals("typeGroups") && (e.getFirstChild() != null))){
							NodeList nl2 = e.getChildNodes(); 
							ArrayList<Node> list2 = cleanNodeList(nl2, "typeGroup");
							HashMap<Integer, String> types = new HashMap<Integer, String>(); 
							for (Node node2 : list2) { 
								Element e2 = (Element) node2; 
								NodeList nl3 = e2.getChildNodes();
								// Substring matching means any child whose name contains "ID" or
								// "Name" is kept. Within one group, a later match overwrites an
								// earlier one.
								ArrayList<Node> list3 = cleanNodeList(nl3, "ID", "Name"); 
								int typeGroupID = -1; 
								String typeGroupName = ""; 
								for(int k = 0; k < list3.size(); k++){ 
									Node n2 = list3.get(k); 
									if (n2.getNodeType() == Node.ELEMENT_NODE){ 
										Element e3 = ((Element) n2); 
										if ((e3.getNodeName().equals("ID") && (e3.getFirstChild() != null))){ 
											typeGroupID = (Integer.valueOf(e3.getFirstChild().getNodeValue()));
										} else if ((e3.getNodeName().equals("Name") && (e3.getFirstChild() != null))){ 
											typeGroupName = (e3.getFirstChild().getNodeValue()); 
										} 
									} 
								} 
								// -1 and "" are the "not seen" markers, so a group is stored only
								// when both an ID and a non-empty name were read.
								if(!(typeGroupID == -1 || typeGroupName.equals("")))
									types.put(typeGroupID, typeGroupName); 
							} 
							car.setTypeGroups(types);
						} else if ((e.getNodeName().equals("termsUrlHtml") && (e.getFirstChild() != null))){ 
							try {
								car.setTermsUrlHtml(new URL(e.getFirstChild().getNodeValue()));
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						} else if ((e.getNodeName().equals("insurance") && (e.getFirstChild() != null))){ 
							// Insurance fields are read from nested children. Its "currency" is
							// stored as raw text, unlike the top-level currency, which goes
							// through DataManager.
							NodeList nl2 = e.getChildNodes(); 
							for(int k = 0; k < nl2.getLength(); k++){ 
								Node n2 = nl2.item(k); 
								if (n2.getNodeType() == Node.ELEMENT_NODE){ 
									Element e3 = ((Element) n2);
									if ((e3.getNodeName().equals("currency") && (e3.getFirstChild() != null))){ 
										car.setInsuranceCurrency(e3.getFirstChild().getNodeValue()); 
									} else if ((e3.getNodeName().equals("dailyAmount") && (e3.getFirstChild() != null))){ 
										car.setInsuranceDailyAmount(Double.valueOf(e3.getFirstChild().getNodeValue())); 
									}else if ((e3.getNodeName().equals("totalCost") && (e3.getFirstChild() != null))){ 
										car.setInsuranceTotalCost(Double.valueOf(e3.getFirstChild().getNodeValue())); 
									} else if ((e3.getNodeName().equals("termsUrl") && (e3.getFirstChild() != null))){ 
										try {
											car.setInsuranceTermUrl(new URL(e3.getFirstChild().getNodeValue()));
										} catch (Exception e4) {
											e4.printStackTrace();
										}
									} else if ((e3.getNodeName().equals("accountID") && (e3.getFirstChild() != null))){ 
										car.setInsuranceAccountId(Integer.valueOf(e3.getFirstChild().getNodeValue()));
		
									} 
								} 
							} 
						} 
					} 
				} 
				vehicles.add(car); 
			} 
			return vehicles; 
		} 
		return null; 
	} 

	/**
	 * Returns the text of the first element whose name contains "UserID". The result is null if
	 * the fetch failed, no such element exists, or it is empty. Other kept elements such as
	 * "error" are read past.
	 */
	public static String getUserId(String url) { 
		String userId = null; 
		NodeList nl = getXmlNodeList(url); 

		ArrayList<Node> list = cleanNodeList(nl, "error", "UserEmail", "UserID", "UserPassword"); 
		if(list != null) 
			for (int i = 0; i < list.size(); i++) { 
				Node node = list.get(i);
				Element el = (Element) node;
				if ((el.getNodeName().contains("UserID") && (el.getFirstChild() != null))){ 
					userId = el.getFirstChild().getNodeValue(); 
					return userId; 
				} 
			} 

		return userId ; 
	} 
	
	/**
	 * Mirrors getUserId but looks for "DriverID"; the first non-empty match is returned
	 * immediately.
	 */
	public static String getDriverId(String url) { 
		String driverId = null; 
		NodeList nl = getXmlNodeList(url); 

		ArrayList<Node> list = cleanNodeList(nl, "error", "UserEmail", "DriverID"); 
		if(list != null) 
			for (int i = 0; i < list.size(); i++) { 
				Node node = list.get(i);
				Element el = (Element) node;
				if ((el.getNodeName().contains("DriverID") && (el.getFirstChild() != null))){ 
					driverId = el.getFirstChild().getNodeValue(); 
					return driverId; 
				} 
			} 

		return driverId ; 
	} 

	public static Booking createBooking(String url) {
		// The whole body is wrapped so that any NumberFormatException, MalformedURLException or
		// ClassCastException while reading the response yields null instead of propagating.
		try {
			NodeList nl = getXmlNodeList(url); 

			String reservationID = null; 
			// CCCharge and bookingCheckCode have defaults, so they are optional. The other values
			// start as null and are required by the final check.
			double CCCharge = 0.0; 
			String bookingEngine = null; 
			String bookingID = null; 
			URL CCUrl = null; 
			String bookingCheckCode = ""; 
			Booking.Insuranse insurance = null;

			ArrayList<Node> list = cleanNodeList(nl, "error", "ReservationID", "CCCharge", "CCUrl", "BookingEngine", "BookingID", "BookingCheckCode", "Insurance"); 
			if(list != null){
				for (int i = 0; i < list.size(); i++) {
					Node node = list.get(i);
					Element el = (Element) node;
					// Matching uses contains, so each branch also accepts longer names that embed
					// the tag. The first matching branch wins.
					if ((el.getNodeName().contains("ReservationID") && (el.getFirstChild() != null))){
						reservationID = el.getFirstChild().getNodeValue();
					}else if ((el.getNodeName().contains("CCCharge") && (el.getFirstChild() != null))){
						CCCharge = Double.valueOf(el.getFirstChild().getNodeValue());
					}else if((el.getNodeName().contains("CCUrl") && (el.getFirstChild() != null))){
						CCUrl = new URL(el.getFirstChild().getNodeValue());
					}else if ((el.getNodeName().contains("BookingEngine") && (el.getFirstChild() != null))){
						bookingEngine = el.getFirstChild().getNodeValue();
					}else if ((el.getNodeName().contains("BookingID") && (el.getFirstChild() != null))){
						bookingID = el.getFirstChild().getNodeValue();
					}else if ((el.getNodeName().contains("BookingCheckCode") && (el.getFirstChild() != null))){
						bookingCheckCode = el.getFirstChild().getNodeValue();
					}else if ((el.getNodeName().contains("Insurance") && (el.getFirstChild() != null))){
						NodeList nlin = el.getChildNodes(); 
						ArrayList<Node> list2 = cleanNodeList(nlin, "Required", "Currency", "DailyAmount", "TotalCost", "AccountID"); 
						boolean required = false;
						String currency = null;
						double dailyAmount = 0.0;
						double totalCost = 0.0;
						String accountId = null;
						// Required=1 marks insurance as needed. Required=0 breaks out of this
						// loop, so no later insurance fields are read. Any other number is
						// ignored.
						for (Node node2 : list2) { 
							Element e2 = (Element) node2; 
							if ((e2.getNodeName().contains("Required") && (e2.getFirstChild() != null))){
								if(Integer.valueOf(e2.getFirstChild().getNodeValue()) == 1){
									required = true;
								}else if(Integer.valueOf(e2.getFirstChild().getNodeValue()) == 0) {
									break;
								}
							}else if ((e2.getNodeName().contains("Currency") && (e2.getFirstChild() != null))){
								currency = e2.getFirstChild().getNodeValue();
							}else if ((e2.getNodeName().contains("DailyAmount") && (e2.getFirstChild() != null))){
								dailyAmount = Double.valueOf(e2.getFirstChild().getNodeValue());
							}else if ((e2.getNodeName().contains("TotalCost") && (e2.getFirstChild() != null))){
								totalCost = Double.valueOf(e2.getFirstChild().getNodeValue());
							}else if((e2.getNodeName().contains("AccountID") && (e2.getFirstChild() != null))){
								accountId = e2.getFirstChild().getNodeValue();
							}
						}
						// With required set, the full insurance object is built from the collected
						// values, some of which may still be null or 0.0. Otherwise only the flag
						// is kept.
						if(required)
							insurance = new Booking.Insuranse(required, currency, accountId, dailyAmount, totalCost);
						else
							insurance = new Booking.Insuranse(required);	
					}
				}
			}else
				return null;

			// A Booking is returned only when the reservation ID, booking engine, booking ID,
			// CCUrl and a non-empty Insurance element were all present. For example, a response
			// without an Insurance element gives null even if every other field is set.
			if (reservationID != null && bookingEngine != null && bookingID != null && CCUrl != null && insurance != null){ 
				return new Booking(
						reservationID, 
						bookingEngine, 
						bookingID, 
						bookingCheckCode, 
						CCCharge, 
						CCUrl, 
						insurance); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null; 
	} 

	/**
	 * Returns a map from element name to its text, for example "ConfirmationNumber" mapped to its
	 * value. An "error" element's text lands under the "error" key, so callers can check for it.
	 */
	public static HashMap<String, String> doPayment(String url) { 
		ArrayList<Node> list = cleanNodeList(getXmlNodeList(url), "error", "ConfirmationNumber", "SupplierName", "SupplierReference", "VoucherURL"); 
		HashMap<String, String> paymentDateInfo = new HashMap<String, String>(); 
		
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				Node node = list.get(i);
				Element el = (Element) node;
				if ((el.getFirstChild() != null)){
					// Keys are the full element names, so a repeated element keeps its last value.
					// An empty element adds no key.
					paymentDateInfo.put(el.getNodeName(), el.getFirstChild().getNodeValue());
				}
			}
		}else
			return null;
		// The map is empty when nothing matched, as opposed to null when the fetch itself failed.
		return paymentDateInfo; 
	} 

	/**
	 * Keeps only the nodes whose name contains one of the given tags,
	 * or returns null if {@code nodelist} is null.
	 */
	private static ArrayList<Node> cleanNodeList(NodeList nodelist, String...tags){ 
		// Passing null through as null lets each caller tell a failed fetch apart from a response
		// with no matching nodes.
		if(nodelist!=null){ 
			ArrayList<Node> list=new ArrayList<Node>(); 
			// Document order is preserved. The break adds a node only once even if it matches
			// several tags, and an empty tag list gives an empty result.
			for(int i = 0; i < nodelist.getLength(); i++) 
				for(String tag : tags) 
					if(nodelist.item(i).getNodeName().contains(tag)){ 
						list.add(nodelist.item(i)); 
						break; 
					} 

			return list; 
		}else 
			return null;  
	}
}
