/*
 * Returns a callback that stores a fetched piece list in pieceData.
 */
package solleto.com.shenzhi.solleto.vm

import solleto.com.shenzhi.solleto.response.PieceRsp

/**
 * A null list is stored as is.
 */
fun HomeViewModel.getPieceDataSetter(): (java.util.ArrayList<PieceRsp>?) -> Unit =
    {datas ->
        this.pieceData.value = datas
    }
