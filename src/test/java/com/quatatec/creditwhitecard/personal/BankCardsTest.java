/*
 * Checks the bank card list against the test lender server. Certifying the user adds an ICBC card
 * ending 0001, and one more card is added beside it. The test then checks that the newest card
 * shows as the default, that set-default reorders the list, and that the add button leaves for the
 * bind screen. A signed-in user with no cards sees the empty state instead of the list.
 */
package com.quatatec.creditwhitecard.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.ServerTest;
import com.quatatec.creditwhitecard.autherntication.BindReceiptCardActivity;

import org.junit.Test;

import lender.LenderServer;

public class BankCardsTest extends ServerTest {

    @Test
    public void listSetsDefaultAndAddsCard() {
        signIn();
        LenderServer.certify(PHONE);
        // The second card ends in 0003 and is listed first as the default, ahead of the
        // certification card ending 0001.
        addCard("6228" + PHONE + "0003");
        MyBankCardActivity cards = start(MyBankCardActivity.class);
        RecyclerView list = cards.findViewById(R.id.bank_card_recyclerView);
        await(() -> list.getChildCount() == 2);
        assertEquals("默认卡片", text(list, 0, R.id.tv_card_type));
        assertEquals("**** **** **** 0003", text(list, 0, R.id.tv_card_num));
        // The default row hides its own set-default button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tv_set_default).getVisibility());
        assertEquals("中国工商银行", text(list, 1, R.id.tv_bank_name));

        // Making row 1 the default reloads the list. The wait ends only when the 0001 card has
        // moved to the top, because the row count stays at two throughout.
        list.getChildAt(1).findViewById(R.id.tv_set_default).performClick();
        await(() -> list.getChildCount() == 2 && text(list, 0, R.id.tv_card_num).endsWith("0001"));
        assertEquals("默认卡片", text(list, 0, R.id.tv_card_type));
        assertEquals("其他卡片", text(list, 1, R.id.tv_card_type));

        // The add button opens the bind screen with isAdd set and finishes the list.
        click(cards, R.id.title_bar_iv2);
        assertTrue(nextScreen(cards, BindReceiptCardActivity.class).getBooleanExtra("isAdd", false));
        assertTrue(cards.isFinishing());
    }

    @Test
    public void noCardShowsEmptyState() {
        // No certify call is made here, so this user has no card.
        signIn();
        MyBankCardActivity cards = start(MyBankCardActivity.class);
        View empty = cards.findViewById(R.id.empty_rl);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("快去添加您的第一张银行卡吧", ((TextView) cards.findViewById(R.id.empty_tv)).getText().toString());
        assertEquals(View.GONE, cards.findViewById(R.id.bank_card_recyclerView).getVisibility());
    }

    /**
     * Reads a TextView inside the given row, and fails if that row has not been laid out yet.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
