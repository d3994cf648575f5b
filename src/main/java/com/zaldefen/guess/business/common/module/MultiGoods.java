package com.zaldefen.guess.business.common.module;

import java.util.List;

/**
 * The mall's home data: the goods of the pager and of the list.
 */
public class MultiGoods {

	private List<Goods> listGoodsList;
	private List<Goods> pagerGoodsList;

	public List<Goods> getListGoodsList() {
		return listGoodsList;
	}

	public void setListGoodsList(List<Goods> listGoodsList) {
		this.listGoodsList = listGoodsList;
	}

	public List<Goods> getPagerGoodsList() {
		return pagerGoodsList;
	}

	public void setPagerGoodsList(List<Goods> pagerGoodsList) {
		this.pagerGoodsList = pagerGoodsList;
	}
}
