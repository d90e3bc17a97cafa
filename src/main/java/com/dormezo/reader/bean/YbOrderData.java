/*
 * Wraps YbOrderDao to keep order details keyed by goods name. A new instance binds a DAO to the
 * shared database. addOrderDetail checks ExistProduct before it inserts, and the lookups pass
 * straight through to the DAO.
 */
package com.dormezo.reader.bean;

import com.dormezo.reader.db.YbDBHelper;
import com.dormezo.reader.db.YbOrderDao;

import java.util.List;

public class YbOrderData {
	public YbOrderDao orderDao; 

	/**
	 * Each instance builds its own YbOrderDao over the database of the shared YbDBHelper instance.
	 */
	public YbOrderData(){
		YbDBHelper mDBHelper=YbDBHelper.getInstance(); 
		orderDao=new YbOrderDao(mDBHelper.getSqldb());
	} 
	
	/**
	 * Returns the DAO's list for the order id as it comes, with no filtering.
	 */
	public List<YbOderDetail> getOrdersByOrderId(String orderId) {
		return orderDao.getOrderDetailByOrderId(orderId);
	}

	/**
	 * Inserts the detail only when none with the same goods name exists. updateOrder runs in both
	 * cases.
	 */
	public void addOrderDetail(YbOderDetail product) {
		// 判断是否存在
		if (ExistProduct(product.getGoodsName()) == false) {
			orderDao.addOrderDetail(product);
		}
		// 更新订单
		orderDao.updateOrder(product);
	}
		
	public YbOderDetail getOrderDetailByName(String name)
	{
		return orderDao.getProductByName(name);
	}
	/**
	 * Lookup is by goods name. Any non-null result counts as existing.
	 */
	public boolean ExistProduct(String name) {
		YbOderDetail orderDetail = getOrderDetailByName(name);
		if (orderDetail == null)
			return false;
		else
			return true;
	}
	
}
