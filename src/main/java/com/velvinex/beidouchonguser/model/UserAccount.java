package com.velvinex.beidouchonguser.model;

/**
 * 账户
 */
public class UserAccount {
	/**
	 * Money and points are stored as float, so decimal amounts such as 0.1 are not held exactly
	 * and sums can drift.
	 */
	private float amount;
	/**
	 * Nothing here ties this to amount; whether it is counted inside amount is up to the values
	 * set.
	 */
	private float frozen_amount;
	private float score;
	/**
	 * Kept separately from coupon_url and not derived from any list, so it may differ from what
	 * that page shows.
	 */
	private int coupon_count;
	private String account_url;//账户详情
	private String score_url;//我的积分
	private String coupon_url;//优惠券
	/**
	 * Like the other URL fields, null until set; nothing checks its format.
	 */
	private String invoice_url;
	/**
	 * @return the amount
	 */
	public float getAmount()
	{
		return amount;
	}
	/**
	 * @param amount the amount to set
	 */
	public void setAmount(float amount)
	{
		this.amount = amount;
	}
	/**
	 * @return the frozen_amount
	 */
	public float getFrozen_amount()
	{
		return frozen_amount;
	}
	/**
	 * @param frozen_amount the frozen_amount to set
	 */
	public void setFrozen_amount(float frozen_amount)
	{
		this.frozen_amount = frozen_amount;
	}
	/**
	 * @return the score
	 */
	public float getScore()
	{
		return score;
	}
	/**
	 * @param score the score to set
	 */
	public void setScore(float score)
	{
		this.score = score;
	}
	/**
	 * @return the coupon_count
	 */
	public int getCoupon_count()
	{
		return coupon_count;
	}
	/**
	 * @param coupon_count the coupon_count to set
	 */
	public void setCoupon_count(int coupon_count)
	{
		this.coupon_count = coupon_count;
	}
	/**
	 * @return the account_url
	 */
	public String getAccount_url()
	{
		return account_url;
	}
	/**
	 * @param account_url the account_url to set
	 */
	public void setAccount_url(String account_url)
	{
		this.account_url = account_url;
	}
	/**
	 * @return the score_url
	 */
	public String getScore_url()
	{
		return score_url;
	}
	/**
	 * @param score_url the score_url to set
	 */
	public void setScore_url(String score_url)
	{
		this.score_url = score_url;
	}
	/**
	 * @return the coupon_url
	 */
	public String getCoupon_url()
	{
		return coupon_url;
	}
	/**
	 * @param coupon_url the coupon_url to set
	 */
	public void setCoupon_url(String coupon_url)
	{
		this.coupon_url = coupon_url;
	}
	/**
	 * @return the invoice_url
	 */
	public String getInvoice_url()
	{
		return invoice_url;
	}
	/**
	 * @param invoice_url the invoice_url to set
	 */
	public void setInvoice_url(String invoice_url)
	{
		this.invoice_url = invoice_url;
	}
	
	
}
