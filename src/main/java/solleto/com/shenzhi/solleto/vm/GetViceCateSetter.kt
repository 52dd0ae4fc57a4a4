/*
 * Builds a callback that writes a fetched SubCateRsp list into viceCateData.
 */
package solleto.com.shenzhi.solleto.vm

import solleto.com.shenzhi.solleto.response.SubCateRsp

/**
 * A null list is written as is, replacing the earlier value.
 */
fun HomeViewModel.getViceCateSetter(): (java.util.ArrayList<SubCateRsp>?) -> Unit =
    {data ->
        this.viceCateData.value = data
     }
