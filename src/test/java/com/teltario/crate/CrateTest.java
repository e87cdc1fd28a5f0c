/*
 * Checks Crate.selectReward, the weighted draw of a crate's reward. Items added with chance 0 must
 * never be drawn, and a crate with nothing to give returns null. Other items come up in proportion
 * to their chance: 10 % of the draws go to an item with 10 out of a total weight of 100.
 */
package com.teltario.crate;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CrateTest {

    @Test
    void selectRewardFollowsTheChancesAndNeverDrawsZero() {
        Crate crate = new Crate("box");
        CrateItem never = new CrateItem(new ItemStack(Material.DIRT), 0);
        CrateItem rare = new CrateItem(new ItemStack(Material.DIAMOND), 10);
        CrateItem common = new CrateItem(new ItemStack(Material.STONE), 90);
        crate.addItem(never);
        crate.addItem(rare);
        crate.addItem(common);

        // Of 10000 draws, the 10-chance item out of a total weight of 0 + 10 + 90 = 100 should
        // come up about 1000 times; the bounds of 700 to 1300 leave room for random spread.
        int rareCount = 0;
        for (int i = 0; i < 10000; i++) {
            CrateItem drawn = crate.selectReward();
            assertTrue(drawn != never, "an item at 0 was drawn");
            if (drawn == rare) rareCount++;
        }
        assertTrue(rareCount > 700 && rareCount < 1300, "10 % item drawn " + rareCount + " times in 10000");
    }

    @Test
    void selectRewardIsNullWhenNothingCanBeGiven() {
        Crate crate = new Crate("box");
        assertNull(crate.selectReward());
        crate.addItem(new CrateItem(new ItemStack(Material.DIRT), 0));
        // A crate whose only item has chance 0 still gives null.
        assertNull(crate.selectReward());
        // Chances are doubles, not whole percents: 0.5 is the only weight above zero, so this item
        // is drawn every time.
        CrateItem only = new CrateItem(new ItemStack(Material.STONE), 0.5);
        crate.addItem(only);
        assertSame(only, crate.selectReward());
    }
}
