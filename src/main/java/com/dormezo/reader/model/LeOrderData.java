package com.dormezo.reader.model;

import com.dormezo.reader.data.DBHelper;
import com.dormezo.reader.data.OrderDao;

import java.util.List;

public class LeOrderData {
	public OrderDao orderDao; 

	/**
	 * Each instance builds its own OrderDao over the database of the shared DBHelper instance.
	 */
	public LeOrderData(){
		DBHelper mDBHelper=DBHelper.getInstance(); 
		orderDao=new OrderDao(mDBHelper.getSqldb());
	} 
	
	public List<LeOderDetail> getOrdersByOrderId(String orderId) {
		List<LeOderDetail> lstorder = orderDao.getOrderDetailByOrderId(orderId);
		return lstorder;
	}

	/**
	 * Inserts the detail only when none with the same goods name exists. updateOrder runs in both
	 * cases.
	 */
	public void addOrderDetail(LeOderDetail product) {
		// 判断是否存在
		if (ExistProduct(product.getGoodsName()) == false) {
			orderDao.addOrderDetail(product);
		}
		// 更新订单
		orderDao.updateOrder(product);
	}
		
	public LeOderDetail getOrderDetailByName(String name)
	{
		LeOderDetail orderDetail=orderDao.getProductByName(name);
		return  orderDetail;
	}
	/**
	 * Lookup is by goods name. Any non-null result counts as existing.
	 */
	public boolean ExistProduct(String name) {
		LeOderDetail orderDetail = getOrderDetailByName(name);
		if (orderDetail == null)
			return false;
		else
			return true;
	}
	
}
