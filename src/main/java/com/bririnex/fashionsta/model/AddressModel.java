/*
 * A serializable, mutable holder of plain text and int values that carries address, checkout
 * payment, order, cart-item, shipping and billing address, and totals data from one part of the
 * app to another. Each accessor reads or writes exactly one field, with no validation, trimming or
 * conversion. Amounts, ids, dates and coordinates are all kept as strings, so any caller needing a
 * number must parse the text itself and handle null. The class is also the element type of its own
 * item list, so one instance can hold order-level values alongside a list of per-item instances.
 * No call order is required, because getters simply return whatever was last set.
 */
package com.bririnex.fashionsta.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because no serialVersionUID is declared, the JVM derives one from the class structure. Adding,
 * removing or retyping a field therefore changes that value, and instances serialized before such
 * a change will fail to deserialize afterwards.
 */
public class AddressModel implements Serializable
{
	/**
	 * These fields are protected, so subclasses and same-package classes can read and write them
	 * directly without going through the accessors. Every String field here starts as null, and a
	 * getter returns null until its setter has been called.
	 */
	protected String result,payment_id,tansid,trackid,reference,message,code,paymentTitle;
	/**
	 * custom_duties is exposed through getCustomDuties and setCustomDuties, not through an
	 * accessor carrying its own name.
	 */
	protected String paymenturl,paymentMethod,custom_duties;
	protected String subtotal,shipping,strRegion;
	/**
	 * qa_city sits in this group and is reached through getQA_City and setQA_City. last_name backs
	 * getLastName and setLastName.
	 */
	protected String last_name,qa_city,company,country_id,shipping_label;
	protected String cod_price,fax,postcode,shipping_price,shipping_value;
	/**
	 * This field is private, unlike most of its neighbours, so subclasses must use
	 * getMuncipleCharge and setMunciplecharge to reach it.
	 */
	private String munciple;
	/**
	 * grand_total is the field behind getGrandTotal and setGrandTotal. It is separate from
	 * totalsgrand_total, so setting one leaves the other unchanged.
	 */
	protected String orderId,orderDate,orderStatus,grand_total,grandtotal;
	protected String id,first_name,country,state;
	/**
	 * These address parts are independent strings. No accessor combines them into a single
	 * formatted address, so callers must assemble them in whatever order they display.
	 */
	protected String city,block,villa,avenue,street,flatnumber,floornumber;
	/**
	 * latitude and longitude are held as text rather than doubles, so map or distance code must
	 * parse them and must cope with null or empty values on an unset instance.
	 */
	protected String address_line_1,address_line_2,latitude,longitude,deliver_time,notes,optional_telephone,id_number,first_id_proof,second_id_proof;
	protected String mobile,landline;
	protected String entity_id,customer_id,created_at,customer_firstname,customer_lastname,vat;
	/**
	 * Fields with the prefixes items, shippingAddress, billingAddress and totals flatten nested
	 * groups into this one flat object. Each group is a set of separately named fields, not a
	 * nested object of its own.
	 */
	protected String itemsitem_id,itemsqty,itemsproduct_id,itemssku,itemsname,itemsattribute_set_id,itemsregular_price,itemsfinal_price;
	protected String itemsdiscount_amount,itemstotal,itemstype_id,itemscreated_at,itemsupdated_at,itemsweight,itemsimage;
	/**
	 * The shippingAddress group is continued by shippingAddressCompany, which is declared further
	 * down beside the cart and shipping method fields.
	 */
	protected String shippingAddressentity_id,shippingAddressaddress_id,shippingAddressquote_id,shippingAddresscreated_at,shippingAddressupdated_at,shippingAddresssave_in_address_book,shippingAddressAddLine1,shippingAddressAddLine2,shippingAddressparent_id,shippingAddresscustomer_address_id,shippingAddressquote_address_id;
	protected String shippingAddressregion_id,shippingAddresscustomer_id,shippingAddressfax,shippingAddressregion,shippingAddresspostcode,shippingAddresslastname,shippingAddressstreet;
	protected String shippingAddresscity,shippingAddressemail,shippingAddresstelephone,shippingAddresscountry_id,shippingAddressfirstname,shippingAddressaddress_type;
	/**
	 * The billing group mirrors the shipping group name for name, but both groups are stored
	 * independently. Copying a shipping address into billing means calling every billing setter
	 * one by one.
	 */
	protected String billingAddressentity_id,billingAddressparent_id,billingAddresscustomer_address_id,billingAddressquote_address_id,billingAddressregion_id,billingAddresscustomer_id;
	protected String billingAddressfax,billingAddressregion,billingAddresspostcode,billingAddresslastname,billingAddressstreet,billingAddresscity;
	protected String billingAddressemail,billingAddresstelephone,billingAddresscountry_id,billingAddressfirstname,billingAddressaddress_type,billingAddressaddress_id;
	protected String billingAddressquote_id,billingAddresscreated_at,billingAddressupdated_at,billingAddresssave_in_address_book,billingAddressAddLine1,billingAddressAddLine2;
	/**
	 * These totals are text like every other amount here. No accessor checks that the grand total
	 * equals the subtotal plus shipping and tax minus discount; callers own that arithmetic.
	 */
	protected String totalsdiscount_amount,totalssubtotal,totalsshipping_amount,totalsgrand_total,totalstax;
	/**
	 * The list element type is this class itself, so each entry is a full AddressModel whose
	 * items-prefixed fields describe one line item. The field stays null until setArrayListItems
	 * is called, and it has no default empty list.
	 */
	protected ArrayList<AddressModel> arrayListItems;
	/**
	 * This field is private, so subclasses reach it only through getClearance_Charge and
	 * setClearance_Charge.
	 */
	private String clearance_charge;
	/**
	 * max_credit is an int, so an instance that was never assigned a value reports 0 rather than
	 * null.
	 */
	protected int max_credit;
	protected String spent_points,credit_amount,country_name;

	/**
	 * shippingAddressCompany is read by getShippingAddressCompany and written by
	 * setSetShippingAddressCompany.
	 */
	protected String shippingAddressCompany,setBillingAddressCompany;
	/**
	 * These three fields start as empty strings rather than null, so their getters return an empty
	 * string until they are set. Passing null to their setters still stores null, however, so
	 * callers cannot rely on getting a non-null value back.
	 */
	private String strCartId = "";
	private String shipping_carrier_code = "";
	private String shipping_method_code = "";

	/**
	 * This getter returns the raw duties text, or null if it was never set.
	 */
	public String getCustomDuties() {
		return custom_duties;
	}

	public void setCustomDuties(String custom_duties) {
		this.custom_duties = custom_duties;
	}

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

	/**
	 * The getter and setter differ in capitalisation, getMuncipleCharge versus setMunciplecharge,
	 * but both act on the private munciple field.
	 */
	public String getMuncipleCharge() {
		return munciple;
	}
	public void setMunciplecharge(String munciple) {
		this.munciple = munciple;
	}

	/**
	 * This returns the private clearance_charge text as it was last stored, or null.
	 */
	public String getClearance_Charge() {
		return clearance_charge;
	}
	public void setClearance_Charge(String clearance_charge) {
		this.clearance_charge = clearance_charge;
	}

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}


	/**
	 * cod_price is a string, so a value set as "5.000" comes back exactly as "5.000", with no
	 * numeric normalisation.
	 */
	public String getCod_Price() {
		return cod_price;
	}
	public void setCod_Price(String cod_price) {
		this.cod_price = cod_price;
	}

	/**
	 * This accessor pair is backed by paymentTitle, not by a field named payment_title.
	 */
	public String getPayment_Title() {
		return paymentTitle;
	}
	public void setPayment_Title(String paymentTitle) {
		this.paymentTitle = paymentTitle;
	}

	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * optional_telephone is independent of mobile and landline, so setting it never fills either
	 * of those fields.
	 */
	public String getOptionalTelephone() {
		return optional_telephone;
	}
	public void setOptionalTelephone(String optional_telephone) {
		this.optional_telephone = optional_telephone;
	}

	public String getQA_City() {
		return qa_city;
	}
	public void setQA_City(String qa_city) {
		this.qa_city = qa_city;
	}

	/**
	 * The id number and the two proof fields are three separate strings, and no accessor links
	 * them together or checks one against another.
	 */
	public String getIdNumber() {
		return id_number;
	}
	public void setIdNumber(String id_number) {
		this.id_number = id_number;
	}

	/**
	 * get1stIdProof and set1stIdProof operate on first_id_proof, and the matching 2nd accessors
	 * operate on second_id_proof.
	 */
	public String get1stIdProof() {
		return first_id_proof;
	}
	public void set1stIdProof(String first_id_proof) {
		this.first_id_proof = first_id_proof;
	}

	public String get2ndIdProof() {
		return second_id_proof;
	}
	public void set2ndIdProof(String second_id_proof) {
		this.second_id_proof = second_id_proof;
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * payment_id, tansid, trackid and reference are stored separately. A payment response has to
	 * set each one through its own setter.
	 */
	public String getPaymentId() {
		return payment_id;
	}
	public void setPaymentId(String payment_id) {
		this.payment_id = payment_id;
	}

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * This getter reads tansid, the same field that setTransactionId writes, even though the two
	 * method names are spelled differently.
	 */
	public String getTansactionId() {
		return tansid;
	}
	public void setTransactionId(String tansactionId) {
		this.tansid = tansactionId;
	}

	public String getTrackId() {
		return trackid;
	}
	public void setTrackId(String trackId) {
		this.trackid = trackId;
	}

	/**
	 * getRef and setRef are backed by the field named reference.
	 */
	public String getRef() {
		return reference;
	}
	public void setRef(String ref) {
		this.reference = ref;
	}

	/**
	 * The payment URL is stored as a plain string, and nothing here checks that it is a
	 * well-formed URL.
	 */
	public String getPaymenturl() {
		return paymenturl;
	}
	public void setPaymenturl(String paymenturl) {
		this.paymenturl = paymenturl;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}
	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	/**
	 * The subtotal is text. A caller summing it with getShipping must parse both values and handle
	 * null for whichever one was never set.
	 */
	public String getSubtotal() {
	    return subtotal;
	}

	public void setSubtotal(String subtotal) {
	    this.subtotal = subtotal;
	}

	public String getShipping() {
	    return shipping;
	}

	public void setShipping(String shipping) {
	    this.shipping = shipping;
	}

	/**
	 * getFaxNumber and setFaxNumber use the fax field, which is separate from shippingAddressfax
	 * and billingAddressfax.
	 */
	public String getFaxNumber() {
	    return fax;
	}

	public void setFaxNumber(String fax) {
	    this.fax = fax;
	}

	/**
	 * postcode is independent of shippingAddresspostcode and billingAddresspostcode, so changing
	 * one never updates the others.
	 */
	public String getPostCode() {
	    return postcode;
	}

	public void setPostCode(String postcode) {
	    this.postcode = postcode;
	}

	public String getCompany() {
	    return company;
	}

	public void setCompany(String company) {
	    this.company = company;
	}

	/**
	 * country_id, country and country_name are three separate fields, and setting any one of them
	 * leaves the other two unchanged.
	 */
	public String getCountry_Id() {
	    return country_id;
	}

	public void setCountry_Id(String country_id) {
	    this.country_id = country_id;
	}

	/**
	 * shipping_price, shipping_value, shipping_label and shipping are four separate fields, and no
	 * accessor derives one from another.
	 */
	public String getShipping_Price() {
	    return shipping_price;
	}

	public void setShipping_Price(String shipping_price) {
	    this.shipping_price = shipping_price;
	}

	public String getShipping_Value() {
	    return shipping_value;
	}

	public void setShipping_Value(String shipping_value) {
	    this.shipping_value = shipping_value;
	}

	public String getShipping_Label() {
	    return shipping_label;
	}

	public void setShipping_Label(String shipping_label) {
	    this.shipping_label = shipping_label;
	}

	public String getOrderId() {
	    return orderId;
	}

	public void setOrderId(String orderId) {
	    this.orderId = orderId;
	}

	public String getOrderDate() {
	    return orderDate;
	}

	public void setOrderDate(String orderDate) {
	    this.orderDate = orderDate;
	}

	public String getOrderStatus() {
	    return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
	    this.orderStatus = orderStatus;
	}

	/**
	 * This pair reads and writes grand_total only. It does not touch grandtotal or
	 * totalsgrand_total.
	 */
	public String getGrandTotal() {
	    return grand_total;
	}

	public void setGrandTotal(String grand_total) {
	    this.grand_total = grand_total;
	}

	/**
	 * id is distinct from entity_id, customer_id and the address id fields; each one has its own
	 * accessors.
	 */
	public String getId() {
	    return id;
	}

	public void setId(String id) {
	    this.id = id;
	}

	public String getFirstName() {
	    return first_name;
	}

	public void setFirstName(String first_name) {
	    this.first_name = first_name;
	}

	public String getLastName() {
	    return last_name;
	}

	public void setLastName(String last_name) {
	    this.last_name = last_name;
	}

	public String getCountry() {
	    return country;
	}

	public void setCountry(String country) {
	    this.country = country;
	}

	/**
	 * state is separate from strRegion and from the region fields of the shipping and billing
	 * groups.
	 */
	public String getState() {
	    return state;
	}

	public void setState(String state) {
	    this.state = state;
	}

	public String getCity() {
	    return city;
	}

	public void setCity(String city) {
	    this.city = city;
	}

	/**
	 * block, villa, avenue, street, flatnumber and floornumber are free-text parts with no format
	 * checks and no default values.
	 */
	public String getBlock() {
	    return block;
	}

	public void setBlock(String block) {
	    this.block = block;
	}

	public String getVilla() {
	    return villa;
	}

	public void setVilla(String villa) {
	    this.villa = villa;
	}

	public String getAvenue() {
	    return avenue;
	}

	public void setAvenue(String avenue) {
	    this.avenue = avenue;
	}

	public String getStreet() {
	    return street;
	}

	public void setStreet(String street) {
	    this.street = street;
	}

	public String getFlatnumber() {
	    return flatnumber;
	}

	public void setFlatnumber(String flatnumber) {
	    this.flatnumber = flatnumber;
	}

	public String getFloornumber() {
	    return floornumber;
	}

	public void setFloornumber(String floornumber) {
	    this.floornumber = floornumber;
	}

	public String getAddressLine1() {
	    return address_line_1;
	}

	public void setAddressLine1(String address_line_1) {
	    this.address_line_1 = address_line_1;
	}

	public String getAddressLine2() {
	    return address_line_2;
	}

	public void setAddressLine2(String address_line_2) {
	    this.address_line_2 = address_line_2;
	}

	/**
	 * mobile and landline are independent strings, and both stay null until they are set.
	 */
	public String getMobile() {
	    return mobile;
	}

	public void setMobile(String mobile) {
	    this.mobile = mobile;
	}

	public String getLandline() {
	    return landline;
	}

	public void setLandline(String landline) {
	    this.landline = landline;
	}

	/**
	 * is_default_shipping is declared here beside its accessors and is an int rather than a
	 * boolean. An instance that was never assigned a value reports 0.
	 */
	protected int is_default_shipping;
	public int getIsDefaultShipping() {
		return is_default_shipping;
	}
	public void setIsDefaultShipping(int is_default_shipping) {
		this.is_default_shipping = is_default_shipping;
	}

	/**
	 * Like is_default_shipping, this flag is an int that defaults to 0, and its accessors store
	 * any int without range checks.
	 */
	protected int is_default_billing;
	public int getIs_default_billing() {
		return is_default_billing;
	}
	public void setIs_default_billing(int is_default_billing) {
		this.is_default_billing = is_default_billing;
	}

	/**
	 * The coordinate is returned as the exact text that was stored, so "29.37" stays a string and
	 * parsing it is left to the caller.
	 */
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
	    return longitude;
	}

	public void setLongitude(String longitude) {
	    this.longitude = longitude;
	}
	/**
	 * deliver_time is free text, and nothing here parses it or checks its format.
	 */
	public String getDeliverTime() {
	    return deliver_time;
	}

	public void setDeliverTime(String deliver_time) {
	    this.deliver_time = deliver_time;
	}

	/**
	 * user_credit is an int that defaults to 0 and accepts any int value, including negative
	 * numbers.
	 */
	protected int user_credit;
	public int getUser_credit() {
		return user_credit;
	}
	public void setUser_credit(int user_credit) {
		this.user_credit = user_credit;
	}

	/**
	 * max_credit is declared near the top of the class, and this pair reads and writes it with no
	 * check against user_credit.
	 */
	public int getMax_credit() {
		return max_credit;
	}
	public void setMax_credit(int max_credit) {
		this.max_credit = max_credit;
	}

	/**
	 * credit_unit is an int that defaults to 0. Any code that divides by it must guard against
	 * that zero default.
	 */
	protected int credit_unit;
	public int getCredit_unit() {
		return credit_unit;
	}
	public void setCredit_unit(int credit_unit) {
		this.credit_unit = credit_unit;
	}

	/**
	 * Unlike user_credit and max_credit, spent_points and credit_amount are strings, so comparing
	 * them with those ints requires parsing first.
	 */
	public String getSpent_points() {
		return spent_points;
	}
	public void setSpent_points(String spent_points) {
		this.spent_points = spent_points;
	}

	public String getCredit_amount() {
		return credit_amount;
	}
	public void setCredit_amount(String credit_amount) {
		this.credit_amount = credit_amount;
	}

	public String getCountry_name() {
		return country_name;
	}
	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	/**
	 * strRegion is separate from state and from the region fields of the address groups.
	 */
	public String getStrRegion() {
		return strRegion;
	}
	public void setStrRegion(String strRegion) {
		this.strRegion = strRegion;
	}

	/**
	 * entity_id, customer_id, created_at and the customer name fields belong to the top-level
	 * record, not to the shipping or billing groups.
	 */
	public String getEntity_id() {
		return entity_id;
	}
	public void setEntity_id(String entity_id) {
		this.entity_id = entity_id;
	}

	public String getCustomer_id() {
		return customer_id;
	}
	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getCustomer_firstname() {
		return customer_firstname;
	}
	public void setCustomer_firstname(String customer_firstname) {
		this.customer_firstname = customer_firstname;
	}

	public String getCustomer_lastname() {
		return customer_lastname;
	}
	public void setCustomer_lastname(String customer_lastname) {
		this.customer_lastname = customer_lastname;
	}


	// get and set for items array

	public String getItemsitem_id() {
		return itemsitem_id;
	}
	public void setItemsitem_id(String itemsitem_id) {
		this.itemsitem_id = itemsitem_id;
	}

	/**
	 * Quantities are stored as text, so a caller multiplying itemsqty by itemsfinal_price must
	 * parse both values.
	 */
	public String getItemsqty() {
		return itemsqty;
	}
	public void setItemsqty(String itemsqty) {
		this.itemsqty = itemsqty;
	}

	public String getItemsproduct_id() {
		return itemsproduct_id;
	}
	public void setItemsproduct_id(String itemsproduct_id) {
		this.itemsproduct_id = itemsproduct_id;
	}

	public String getItemssku() {
		return itemssku;
	}
	public void setItemssku(String itemssku) {
		this.itemssku = itemssku;
	}

	public String getItemsname() {
		return itemsname;
	}
	public void setItemsname(String itemsname) {
		this.itemsname = itemsname;
	}

	public String getItemsattribute_set_id() {
		return itemsattribute_set_id;
	}
	public void setItemsattribute_set_id(String itemsattribute_set_id) {
		this.itemsattribute_set_id = itemsattribute_set_id;
	}

	/**
	 * Regular price, final price, discount and item total are stored separately. No accessor
	 * recomputes one from the others, so they can disagree if callers set them inconsistently.
	 */
	public String getItemsregular_price() {
		return itemsregular_price;
	}
	public void setItemsregular_price(String itemsregular_price) {
		this.itemsregular_price = itemsregular_price;
	}

	public String getItemsfinal_price() {
		return itemsfinal_price;
	}
	public void setItemsfinal_price(String itemsfinal_price) {
		this.itemsfinal_price = itemsfinal_price;
	}

	public String getItemsdiscount_amount() {
		return itemsdiscount_amount;
	}
	public void setItemsdiscount_amount(String itemsdiscount_amount) {
		this.itemsdiscount_amount = itemsdiscount_amount;
	}

	public String getItemstotal() {
		return itemstotal;
	}
	public void setItemstotal(String itemstotal) {
		this.itemstotal = itemstotal;
	}

	public String getItemstype_id() {
		return itemstype_id;
	}
	public void setItemstype_id(String itemstype_id) {
		this.itemstype_id = itemstype_id;
	}

	public String getItemscreated_at() {
		return itemscreated_at;
	}
	public void setItemscreated_at(String itemscreated_at) {
		this.itemscreated_at = itemscreated_at;
	}

	public String getItemsupdated_at() {
		return itemsupdated_at;
	}
	public void setItemsupdated_at(String itemsupdated_at) {
		this.itemsupdated_at = itemsupdated_at;
	}

	public String getItemsweight() {
		return itemsweight;
	}
	public void setItemsweight(String itemsweight) {
		this.itemsweight = itemsweight;
	}

	/**
	 * itemsimage is whatever text was supplied, such as a path or URL, and it is not loaded or
	 * checked here.
	 */
	public String getItemsimage() {
		return itemsimage;
	}
	public void setItemsimage(String itemsimage) {
		this.itemsimage = itemsimage;
	}

	// getters and setters for shipping array

	public String getShippingAddressentity_id() {
		return shippingAddressentity_id;
	}
	public void setShippingAddressentity_id(String shippingAddressentity_id) {
		this.shippingAddressentity_id = shippingAddressentity_id;
	}

	/**
	 * shippingAddressaddress_id, shippingAddressentity_id and shippingAddressquote_id are distinct
	 * fields, each with its own accessors.
	 */
	public String getShippingAddressaddress_id() {
		return shippingAddressaddress_id;
	}
	public void setShippingAddressaddress_id(String shippingAddressaddress_id) {
		this.shippingAddressaddress_id = shippingAddressaddress_id;
	}

	public String getShippingAddressquote_id() {
		return shippingAddressquote_id;
	}
	public void setShippingAddressquote_id(String shippingAddressquote_id) {
		this.shippingAddressquote_id = shippingAddressquote_id;
	}

	public String getShippingAddresscreated_at() {
		return shippingAddresscreated_at;
	}
	public void setShippingAddresscreated_at(String shippingAddresscreated_at) {
		this.shippingAddresscreated_at = shippingAddresscreated_at;
	}

	public String getShippingAddressupdated_at() {
		return shippingAddressupdated_at;
	}
	public void setShippingAddressupdated_at(String shippingAddressupdated_at) {
		this.shippingAddressupdated_at = shippingAddressupdated_at;
	}

	/**
	 * save_in_address_book is held as a string rather than a boolean, so callers must agree on the
	 * text that represents yes and no.
	 */
	public String getShippingAddresssave_in_address_book() {
		return shippingAddresssave_in_address_book;
	}
	public void setShippingAddresssave_in_address_book(String shippingAddresssave_in_address_book) {
		this.shippingAddresssave_in_address_book = shippingAddresssave_in_address_book;
	}

	public String getShippingAddressAddLine1() {
		return shippingAddressAddLine1;
	}
	public void setShippingAddressAddLine1(String shippingAddressAddLine1) {
		this.shippingAddressAddLine1 = shippingAddressAddLine1;
	}

	public String getShippingAddressAddLine2() {
		return shippingAddressAddLine2;
	}
	public void setShippingAddressAddLine2(String shippingAddressAddLine2) {
		this.shippingAddressAddLine2 = shippingAddressAddLine2;
	}

	/**
	 * This returns shippingAddressCompany, which is set through setSetShippingAddressCompany.
	 */
	public String getShippingAddressCompany() {
		return shippingAddressCompany;
	}
	/**
	 * This setter writes shippingAddressCompany despite its doubled Set prefix.
	 */
	public void setSetShippingAddressCompany(String shippingAddressCompany) {
		this.shippingAddressCompany = shippingAddressCompany;
	}

	public String getShippingAddressparent_id() {
		return shippingAddressparent_id;
	}
	public void setShippingAddressparent_id(String shippingAddressparent_id) {
		this.shippingAddressparent_id = shippingAddressparent_id;
	}

	public String getShippingAddresscustomer_address_id() {
		return shippingAddresscustomer_address_id;
	}
	public void setShippingAddresscustomer_address_id(String shippingAddresscustomer_address_id) {
		this.shippingAddresscustomer_address_id = shippingAddresscustomer_address_id;
	}

	public String getShippingAddressquote_address_id() {
		return shippingAddressquote_address_id;
	}
	public void setShippingAddressquote_address_id(String shippingAddressquote_address_id) {
		this.shippingAddressquote_address_id = shippingAddressquote_address_id;
	}

	public String getShippingAddressregion_id() {
		return shippingAddressregion_id;
	}
	public void setShippingAddressregion_id(String shippingAddressregion_id) {
		this.shippingAddressregion_id = shippingAddressregion_id;
	}

	public String getShippingAddresscustomer_id() {
		return shippingAddresscustomer_id;
	}
	public void setShippingAddresscustomer_id(String shippingAddresscustomer_id) {
		this.shippingAddresscustomer_id = shippingAddresscustomer_id;
	}

	public String getShippingAddressfax() {
		return shippingAddressfax;
	}
	public void setShippingAddressfax(String shippingAddressfax) {
		this.shippingAddressfax = shippingAddressfax;
	}

	public String getShippingAddressregion() {
		return shippingAddressregion;
	}
	public void setShippingAddressregion(String shippingAddressregion) {
		this.shippingAddressregion = shippingAddressregion;
	}

	public String getShippingAddresspostcode() {
		return shippingAddresspostcode;
	}
	public void setShippingAddresspostcode(String shippingAddresspostcode) {
		this.shippingAddresspostcode = shippingAddresspostcode;
	}

	public String getShippingAddresslastname() {
		return shippingAddresslastname;
	}
	public void setShippingAddresslastname(String shippingAddresslastname) {
		this.shippingAddresslastname = shippingAddresslastname;
	}

	/**
	 * shippingAddressstreet is separate from shippingAddressAddLine1 and shippingAddressAddLine2,
	 * and no accessor joins them together.
	 */
	public String getShippingAddressstreet() {
		return shippingAddressstreet;
	}
	public void setShippingAddressstreet(String shippingAddressstreet) {
		this.shippingAddressstreet = shippingAddressstreet;
	}

	public String getShippingAddresscity() {
		return shippingAddresscity;
	}
	public void setShippingAddresscity(String shippingAddresscity) {
		this.shippingAddresscity = shippingAddresscity;
	}

	public String getShippingAddressemail() {
		return shippingAddressemail;
	}
	public void setShippingAddressemail(String shippingAddressemail) {
		this.shippingAddressemail = shippingAddressemail;
	}

	public String getShippingAddresstelephone() {
		return shippingAddresstelephone;
	}
	public void setShippingAddresstelephone(String shippingAddresstelephone) {
		this.shippingAddresstelephone = shippingAddresstelephone;
	}

	/**
	 * The shipping country id is independent of country_id and billingAddresscountry_id.
	 */
	public String getShippingAddresscountry_id() {
		return shippingAddresscountry_id;
	}
	public void setShippingAddresscountry_id(String shippingAddresscountry_id) {
		this.shippingAddresscountry_id = shippingAddresscountry_id;
	}

	public String getShippingAddressfirstname() {
		return shippingAddressfirstname;
	}
	public void setShippingAddressfirstname(String shippingAddressfirstname) {
		this.shippingAddressfirstname = shippingAddressfirstname;
	}

	public String getShippingAddressaddress_type() {
		return shippingAddressaddress_type;
	}
	public void setShippingAddressaddress_type(String shippingAddressaddress_type) {
		this.shippingAddressaddress_type = shippingAddressaddress_type;
	}

	// getters and setters for billing array

	public String getBillingAddressentity_id() {
		return billingAddressentity_id;
	}
	public void setBillingAddressentity_id(String billingAddressentity_id) {
		this.billingAddressentity_id = billingAddressentity_id;
	}

	public String getBillingAddressparent_id() {
		return billingAddressparent_id;
	}
	public void setBillingAddressparent_id(String billingAddressparent_id) {
		this.billingAddressparent_id = billingAddressparent_id;
	}

	/**
	 * customer_address_id and quote_address_id are separate billing fields, each stored exactly as
	 * it was given.
	 */
	public String getBillingAddresscustomer_address_id() {
		return billingAddresscustomer_address_id;
	}
	public void setBillingAddresscustomer_address_id(String billingAddresscustomer_address_id) {
		this.billingAddresscustomer_address_id = billingAddresscustomer_address_id;
	}

	public String getBillingAddressquote_address_id() {
		return billingAddressquote_address_id;
	}
	public void setBillingAddressquote_address_id(String billingAddressquote_address_id) {
		this.billingAddressquote_address_id = billingAddressquote_address_id;
	}

	public String getBillingAddressregion_id() {
		return billingAddressregion_id;
	}
	public void setBillingAddressregion_id(String billingAddressregion_id) {
		this.billingAddressregion_id = billingAddressregion_id;
	}

	public String getBillingAddresscustomer_id() {
		return billingAddresscustomer_id;
	}
	public void setBillingAddresscustomer_id(String billingAddresscustomer_id) {
		this.billingAddresscustomer_id = billingAddresscustomer_id;
	}

	public String getBillingAddressfax() {
		return billingAddressfax;
	}
	public void setBillingAddressfax(String billingAddressfax) {
		this.billingAddressfax = billingAddressfax;
	}

	public String getBillingAddressregion() {
		return billingAddressregion;
	}
	public void setBillingAddressregion(String billingAddressregion) {
		this.billingAddressregion = billingAddressregion;
	}

	public String getBillingAddresspostcode() {
		return billingAddresspostcode;
	}
	public void setBillingAddresspostcode(String billingAddresspostcode) {
		this.billingAddresspostcode = billingAddresspostcode;
	}

	public String getBillingAddresslastname() {
		return billingAddresslastname;
	}
	public void setBillingAddresslastname(String billingAddresslastname) {
		this.billingAddresslastname = billingAddresslastname;
	}

	/**
	 * billingAddressstreet and the billing AddLine fields are stored independently, just as in the
	 * shipping group.
	 */
	public String getBillingAddressstreet() {
		return billingAddressstreet;
	}
	public void setBillingAddressstreet(String billingAddressstreet) {
		this.billingAddressstreet = billingAddressstreet;
	}

	public String getBillingAddresscity() {
		return billingAddresscity;
	}
	public void setBillingAddresscity(String billingAddresscity) {
		this.billingAddresscity = billingAddresscity;
	}

	public String getBillingAddressemail() {
		return billingAddressemail;
	}
	public void setBillingAddressemail(String billingAddressemail) {
		this.billingAddressemail = billingAddressemail;
	}

	public String getBillingAddresstelephone() {
		return billingAddresstelephone;
	}
	public void setBillingAddresstelephone(String billingAddresstelephone) {
		this.billingAddresstelephone = billingAddresstelephone;
	}

	public String getBillingAddresscountry_id() {
		return billingAddresscountry_id;
	}
	public void setBillingAddresscountry_id(String billingAddresscountry_id) {
		this.billingAddresscountry_id = billingAddresscountry_id;
	}

	public String getBillingAddressfirstname() {
		return billingAddressfirstname;
	}
	public void setBillingAddressfirstname(String billingAddressfirstname) {
		this.billingAddressfirstname = billingAddressfirstname;
	}

	public String getBillingAddressaddress_type() {
		return billingAddressaddress_type;
	}
	public void setBillingAddressaddress_type(String billingAddressaddress_type) {
		this.billingAddressaddress_type = billingAddressaddress_type;
	}

	/**
	 * The billing address_id is declared with the other billing fields, but its accessors come
	 * after the address_type pair.
	 */
	public String getBillingAddressaddress_id() {
		return billingAddressaddress_id;
	}
	public void setBillingAddressaddress_id(String billingAddressaddress_id) {
		this.billingAddressaddress_id = billingAddressaddress_id;
	}

	public String getBillingAddressquote_id() {
		return billingAddressquote_id;
	}
	public void setBillingAddressquote_id(String billingAddressquote_id) {
		this.billingAddressquote_id = billingAddressquote_id;
	}

	public String getBillingAddressAddLine1() {
		return billingAddressAddLine1;
	}
	public void setBillingAddressAddLine1(String billingAddressAddLine1) {
		this.billingAddressAddLine1 = billingAddressAddLine1;
	}

	public String getBillingAddressAddLine2() {
		return billingAddressAddLine2;
	}
	public void setBillingAddressAddLine2(String billingAddressAddLine2) {
		this.billingAddressAddLine2 = billingAddressAddLine2;
	}

	/**
	 * This returns the stored list itself rather than a copy, so any additions or removals a
	 * caller makes are seen by this object. It returns null if no list was ever set.
	 */
	public ArrayList<AddressModel> getArrayListItems() {
		return arrayListItems;
	}
	/**
	 * The caller's list is stored as is, without copying. Later changes to that list by the caller
	 * therefore show up here, and passing null clears the items.
	 */
	public void setArrayListItems(ArrayList<AddressModel> arrayListItems) {
		this.arrayListItems = arrayListItems;
	}

	// getters and setters for totals array

	public String getTotalsdiscount_amount() {
		return totalsdiscount_amount;
	}
	public void setTotalsdiscount_amount(String totalsdiscount_amount) {
		this.totalsdiscount_amount = totalsdiscount_amount;
	}

	public String getTotalssubtotal() {
		return totalssubtotal;
	}
	public void setTotalssubtotal(String totalssubtotal) {
		this.totalssubtotal = totalssubtotal;
	}

	public String getTotalsshipping_amount() {
		return totalsshipping_amount;
	}
	public void setTotalsshipping_amount(String totalsshipping_amount) {
		this.totalsshipping_amount = totalsshipping_amount;
	}

	/**
	 * totalsgrand_total is separate from grand_total, so updating order totals through this setter
	 * leaves getGrandTotal unchanged.
	 */
	public String getTotalsgrand_total() {
		return totalsgrand_total;
	}
	public void setTotalsgrand_total(String totalsgrand_total) {
		this.totalsgrand_total = totalsgrand_total;
	}

	public String getTotalstax() {
		return totalstax;
	}
	public void setTotalstax(String totalstax) {
		this.totalstax = totalstax;
	}

	/**
	 * This getter returns an empty string until setStrCartId is called, because the field is
	 * initialised to "".
	 */
	public String getStrCartId() {
		return strCartId;
	}
	public void setStrCartId(String strCartId) {
		this.strCartId = strCartId;
	}

	/**
	 * The carrier code starts as an empty string, so an instance with no shipping method chosen
	 * returns "" here rather than null.
	 */
	public String getShipping_carrier_code() {
		return shipping_carrier_code;
	}
	public void setShipping_carrier_code(String shipping_carrier_code) {
		this.shipping_carrier_code = shipping_carrier_code;
	}
	/**
	 * Like the carrier code, the method code starts as an empty string and is stored separately
	 * from the carrier code, with no check that the two values go together.
	 */
	public String getShipping_method_code() {
		return shipping_method_code;
	}
	public void setShipping_method_code(String shipping_method_code) {
		this.shipping_method_code = shipping_method_code;
	}
}
