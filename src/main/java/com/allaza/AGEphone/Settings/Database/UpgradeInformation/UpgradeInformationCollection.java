/*
 * Holds upgrade-information entries, such as those handed to UpgradeInformationUpdateTransaction,
 * and exposes them only for reading and counting.
 */
package com.allaza.AGEphone.Settings.Database.UpgradeInformation;

import com.allaza.AGEphone.Helper.UnmodifiableIterator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UpgradeInformationCollection implements Iterable<UpgradeInformation>
{
    /**
     * Being a HashSet, duplicates are dropped according to UpgradeInformation's equals and
     * hashCode, and iteration order is not defined.
     */
    private Set<UpgradeInformation> upgradeInformations = new HashSet<UpgradeInformation>();

    public void addUpgradeInformation(final UpgradeInformation upgradeInformation)
    {
        upgradeInformations.add(upgradeInformation);
    }

    @Override
    public Iterator<UpgradeInformation> iterator()
    {
        // Return unmodifiable iterator so the collection cannot be changed through it
        return new UnmodifiableIterator<UpgradeInformation>(upgradeInformations.iterator());
    }

    public int size()
    {
        return upgradeInformations.size();
    }
}
