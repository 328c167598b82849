package com.velvinex.beidouchonguser.model;

/**
 * 实名验证状态
 */
public class TruenameAuth {
	/**
	 * Holds whatever integer is set; the class assigns no meaning to particular values and does no
	 * checking.
	 */
	private int status;
	/**
	 * Personal identity data is kept as plain strings, with no masking or validation done here.
	 */
	private String xingming;
	private String zhengjianhaoma;
	/**
	 * Each image has a paired thumb field; the two in a pair are set independently and may
	 * disagree or be null.
	 */
	private String shenfenzheng_1;
	private String shenfenzheng_2;
	private String shenfenzheng_1_thumb;
	private String shenfenzheng_2_thumb;
	/**
	 * @return the status
	 */
	public int getStatus()
	{
		// Defaults to 0 when never set, which cannot be told apart from an explicit 0.
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status)
	{
		this.status = status;
	}
	/**
	 * @return the xingming
	 */
	public String getXingming()
	{
		return xingming;
	}
	/**
	 * @param xingming the xingming to set
	 */
	public void setXingming(String xingming)
	{
		this.xingming = xingming;
	}
	/**
	 * @return the zhengjianhaoma
	 */
	public String getZhengjianhaoma()
	{
		return zhengjianhaoma;
	}
	/**
	 * @param zhengjianhaoma the zhengjianhaoma to set
	 */
	public void setZhengjianhaoma(String zhengjianhaoma)
	{
		this.zhengjianhaoma = zhengjianhaoma;
	}
	/**
	 * @return the shenfenzheng_1
	 */
	public String getShenfenzheng_1()
	{
		return shenfenzheng_1;
	}
	/**
	 * @param shenfenzheng_1 the shenfenzheng_1 to set
	 */
	public void setShenfenzheng_1(String shenfenzheng_1)
	{
		this.shenfenzheng_1 = shenfenzheng_1;
	}
	/**
	 * @return the shenfenzheng_2
	 */
	public String getShenfenzheng_2()
	{
		return shenfenzheng_2;
	}
	/**
	 * @param shenfenzheng_2 the shenfenzheng_2 to set
	 */
	public void setShenfenzheng_2(String shenfenzheng_2)
	{
		this.shenfenzheng_2 = shenfenzheng_2;
	}
	/**
	 * @return the shenfenzheng_1_thumb
	 */
	public String getShenfenzheng_1_thumb()
	{
		return shenfenzheng_1_thumb;
	}
	/**
	 * @param shenfenzheng_1_thumb the shenfenzheng_1_thumb to set
	 */
	public void setShenfenzheng_1_thumb(String shenfenzheng_1_thumb)
	{
		this.shenfenzheng_1_thumb = shenfenzheng_1_thumb;
	}
	/**
	 * @return the shenfenzheng_2_thumb
	 */
	public String getShenfenzheng_2_thumb()
	{
		return shenfenzheng_2_thumb;
	}
	/**
	 * @param shenfenzheng_2_thumb the shenfenzheng_2_thumb to set
	 */
	public void setShenfenzheng_2_thumb(String shenfenzheng_2_thumb)
	{
		this.shenfenzheng_2_thumb = shenfenzheng_2_thumb;
	}
	
	
}
