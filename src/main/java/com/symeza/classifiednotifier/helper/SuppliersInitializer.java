/*
 * Builds a catalogue of suppliers, as name and url pairs, for each supported country once init()
 * is called, reading countries from two parallel string-array resources. init walks the name
 * array, creates one SuppliersContainer per entry, and picks a per-country method by comparing the
 * name with localized string resources. Each of those methods appends Supplier entries to the
 * container, and the same container is then stored under both its ISO code and its name. The two
 * map getters expose the result afterwards and return null before init has run. All text comes
 * through getString, so results follow the Context's current resource configuration.
 */
package com.symeza.classifiednotifier.helper;

import android.content.Context;

import com.symeza.classifiednotifier.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuppliersInitializer {

    private Context mContext;
    /**
     * Keyed by the display name from supported_countries. Each value is the same object stored in
     * mIsoSuppliersMap, so a supplier added through one map's entry is visible through the other.
     */
    private HashMap<String, SuppliersContainer> mNameSuppliersMap;
    /**
     * Keyed by the code at the same index in supported_countries_isos, and null until init() runs.
     */
    private HashMap<String, SuppliersContainer> mIsoSuppliersMap;

    public SuppliersInitializer(Context ctx) {
        mContext = ctx;
    }

    public void init() {
        // Both maps are recreated here, so a second call to init discards the earlier containers
        // and anything callers added to them since.
        mIsoSuppliersMap = new HashMap<String, SuppliersInitializer.SuppliersContainer>();
        mNameSuppliersMap = new HashMap<String, SuppliersInitializer.SuppliersContainer>();
        // getting resources
        String[] cNames = mContext.getResources().getStringArray(
                R.array.supported_countries);
        // The ISO array is read with the same index as the names, so entry i of both arrays must
        // describe the same country. cIsos must also be at least as long as cNames, otherwise the
        // loop throws ArrayIndexOutOfBoundsException; extra ISO entries are ignored.
        String[] cIsos = mContext.getResources().getStringArray(
                R.array.supported_countries_isos);

        // cNames alone decides how many countries are built; an empty name array leaves both maps
        // empty but non-null.
        for (int i = 0; i < cNames.length; i++) {
            String cName = cNames[i];
            String cIso = cIsos[i];
            // The container is created before the name is matched, so a name that matches no
            // branch below still reaches both maps with an empty supplier list.
            SuppliersContainer container = new SuppliersContainer(cName, cIso);
            
            // Matching uses exact equals against localized string resources, so each array entry
            // must be the identical text of one of these strings in every locale. getString runs
            // afresh for each comparison, so a name matching only the last branch (japan) costs 40
            // resource lookups.
            if (cName.equals(getString(R.string.united_states))) {
                addSuppliersForUnitedStates(container);
            } else if (cName.equals(getString(R.string.germany))) {
                addSuppliersForGermany(container);
            } else if (cName.equals(getString(R.string.spain))) {
                addSuppliersForSpain(container);
            } else if (cName.equals(getString(R.string.italy))) {
                addSuppliersForItaly(container);
            } else if (cName.equals(getString(R.string.france))) {
                addSuppliersForFrance(container);
            } else if (cName.equals(getString(R.string.netherlands))) {
                addSuppliersForNetherlands(container);
            } else if (cName.equals(getString(R.string.portugal))) {
                addSuppliersForPortugal(container);
            } else if (cName.equals(getString(R.string.argentina))) {
                addSuppliersForArgentina(container);
            } else if (cName.equals(getString(R.string.brazil))) {
                addSuppliersForBrazil(container);
            } else if (cName.equals(getString(R.string.mexico))) {
                addSuppliersForMexico(container);
            } else if (cName.equals(getString(R.string.chile))) {
                addSuppliersForChile(container);
            } else if (cName.equals(getString(R.string.australia))) {
                addSuppliersForAustralia(container);
            } else if (cName.equals(getString(R.string.colombia))) {
                addSuppliersForColombia(container);
            } else if (cName.equals(getString(R.string.india))) {
                addSuppliersForIndia(container);
            } else if (cName.equals(getString(R.string.belgium))) {
                addSuppliersForBelgium(container);
            } else if (cName.equals(getString(R.string.peru))) {
                addSuppliersForPeru(container);
            } else if (cName.equals(getString(R.string.venezuela))) {
                addSuppliersForVenezuela(container);
            } else if (cName.equals(getString(R.string.philippines))) {
                addSuppliersForPhilipines(container);
            } else if (cName.equals(getString(R.string.russia))) {
                addSuppliersForRussia(container);
            } else if (cName.equals(getString(R.string.turkey))) {
                addSuppliersForTurkey(container);
            } else if (cName.equals(getString(R.string.ecuador))) {
                addSuppliersForEcuador(container);
            } else if (cName.equals(getString(R.string.malaysia))) {
                addSuppliersForMalaysia(container);
            } else if (cName.equals(getString(R.string.pakistan))) {
                addSuppliersForPakistan(container);
            } else if (cName.equals(getString(R.string.sweden))) {
                addSuppliersForSweden(container);
            } else if (cName.equals(getString(R.string.indonesia))) {
                addSuppliersForIndonesia(container);
            } else if (cName.equals(getString(R.string.morocco))) {
                addSuppliersForMorocco(container);
            } else if (cName.equals(getString(R.string.united_arab_emirates))) {
                addSuppliersForUnitedArabEmirates(container);
            } else if (cName.equals(getString(R.string.ukraine))) {
                addSuppliersForUkraine(container);
            } else if (cName.equals(getString(R.string.united_kingdom))) {
                addSuppliersForUnitedKingdom(container);
            } else if (cName.equals(getString(R.string.poland))) {
                addSuppliersForPoland(container);
            } else if (cName.equals(getString(R.string.south_africa))) {
                addSuppliersForSouthAfrica(container);
            } else if (cName.equals(getString(R.string.ireland))) {
                addSuppliersForIreland(container);
            } else if (cName.equals(getString(R.string.singapore))) {
                addSuppliersForSingapore(container);
            } else if (cName.equals(getString(R.string.new_zealand))) {
                addSuppliersForNewZealand(container);
            } else if (cName.equals(getString(R.string.canada))) {
                addSuppliersForCanada(container);
            } else if (cName.equals(getString(R.string.taiwan))) {
                addSuppliersForTaiwan(container);
            } else if (cName.equals(getString(R.string.austria))) {
                addSuppliersForAustria(container);
            } else if (cName.equals(getString(R.string.switzerland))) {
                addSuppliersForSwitzerland(container);
            } else if (cName.equals(getString(R.string.honk_kong))) {
                addSuppliersForHonkKong(container);
            } else if (cName.equals(getString(R.string.japan))) {
                addSuppliersForJapan(container);
            }

            // A duplicate code or name overwrites the earlier entry in that map only. For example,
            // two names sharing one code stay separate in mNameSuppliersMap, but only the later
            // container is reachable by that code.
            mIsoSuppliersMap.put(cIso, container);
            mNameSuppliersMap.put(cName, container);
        }
    }
    
    private void addSuppliersForJapan(SuppliersContainer container) {
        // Supplier is an inner class of SuppliersContainer, so container.new ties each new
        // Supplier to the container that then stores it. Every per-country method starts with this
        // same common supplier, and list order follows call order.
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        // Japan, Hong Kong, Switzerland, Austria, Taiwan and Canada share one second-supplier name
        // resource and differ only in the url resource, giving each of them exactly two entries.
        container.addSupplier(
                container.new Supplier(getString(R.string.kijiji), 
                        getString(R.string.kijiji_jp_url)));
    }

    private void addSuppliersForHonkKong(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.kijiji), 
                        getString(R.string.kijiji_hk_url)));
    }

    private void addSuppliersForSwitzerland(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.kijiji), 
                        getString(R.string.kijiji_ch_url)));
    }

    private void addSuppliersForAustria(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.kijiji), 
                        getString(R.string.kijiji_at_url)));
    }

    private void addSuppliersForTaiwan(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.kijiji), 
                        getString(R.string.kijiji_tw_url)));
    }

    private void addSuppliersForCanada(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.kijiji), 
                        getString(R.string.kijiji_ca_url)));
    }

    private void addSuppliersForNewZealand(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        // New Zealand through South Africa, and the United Kingdom, use another shared name
        // resource for the second supplier, again with a url resource per country.
        container.addSupplier(
                container.new Supplier(getString(R.string.gumtree), 
                        getString(R.string.gumtree_co_nz_url)));
    }

    private void addSuppliersForSingapore(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.gumtree), 
                        getString(R.string.gumtree_sg_url)));
    }

    private void addSuppliersForIreland(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.gumtree), 
                        getString(R.string.gumtree_ie_url)));
    }

    private void addSuppliersForSouthAfrica(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.gumtree), 
                        getString(R.string.gumtree_africa_url)));
    }

    /**
     * Being protected, this method can be overridden by a subclass to change Poland's list. Poland
     * gets four suppliers, stored in the order of these calls.
     */
    protected void addSuppliersForPoland(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.gumtree), 
                        getString(R.string.gumtree_pl_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.olx), 
                        getString(R.string.olx_pl_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.sprzedajemy_pl), 
                        getString(R.string.sprzedajemy_pl_url)));
    }

    private void addSuppliersForUnitedKingdom(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.gumtree), 
                        getString(R.string.gumtree_uk_url)));
    }

    /**
     * Ukraine and most countries below it get only the common supplier, so their lists hold
     * exactly one entry. Belgium, Australia, Germany and the United States are the exceptions.
     */
    private void addSuppliersForUkraine(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForUnitedArabEmirates(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForMorocco(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForIndonesia(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForSweden(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForPakistan(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForMalaysia(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForEcuador(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForTurkey(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForRussia(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForPhilipines(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForVenezuela(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForPeru(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForBelgium(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                             getString(R.string.craigslit_url)));
        // Belgium adds one country-only supplier after the common one, giving a two-entry list.
        container.addSupplier(
                container.new Supplier(getString(R.string.kapaza_be), 
                                             getString(R.string.kapaza_be_url)));
    }

    private void addSuppliersForIndia(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                             getString(R.string.craigslit_url)));
    }

    private void addSuppliersForColombia(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                             getString(R.string.craigslit_url)));
    }

    private void addSuppliersForAustralia(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
        // Australia's second entry reuses the name resource of the New Zealand group with its own
        // url resource.
        container.addSupplier(
                container.new Supplier(getString(R.string.gumtree), 
                                       getString(R.string.gumtree_aus_url)));
    }

    private void addSuppliersForChile(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                             getString(R.string.craigslit_url)));
    }

    private void addSuppliersForMexico(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                             getString(R.string.craigslit_url)));
    }

    private void addSuppliersForBrazil(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                             getString(R.string.craigslit_url)));
    }

    private void addSuppliersForArgentina(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForPortugal(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForNetherlands(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForFrance(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForItaly(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForSpain(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
    }

    private void addSuppliersForGermany(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                                       getString(R.string.craigslit_url)));
        // Germany has the longest list, five entries. Indices 1 to 4 follow the order of these
        // calls, which is the order callers see from getSuppliersList.
        container.addSupplier(
                container.new Supplier(getString(R.string.ebay_kleinanzeigen), 
                                getString(R.string.ebay_kleinanzeigen_de_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.ebay), 
                                       getString(R.string.ebay_de_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.kalaydo), 
                                       getString(R.string.kalaydo_de_url)));
        container.addSupplier(
                container.new Supplier(getString(R.string.mobile_de), 
                                       getString(R.string.mobile_de_url)));
    }

    private void addSuppliersForUnitedStates(SuppliersContainer container) {
        container.addSupplier(
                container.new Supplier(getString(R.string.craigslist), 
                        getString(R.string.craigslit_url)));
        // The United States gets two entries, with the common one at index 0.
        container.addSupplier(
                container.new Supplier(getString(R.string.ebay_classifieds), 
                                 getString(R.string.ebay_classifieds_us_url)));
    }

    /**
     * Every lookup in this class goes through here, both for country-name matching in init and for
     * every supplier name and url. A subclass overriding this protected method therefore changes
     * all of them. Resources.getString throws Resources.NotFoundException for an unknown id.
     */
    protected String getString(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * Returns the map itself rather than a copy, so a caller that modifies it changes what later
     * callers see. It is null before init().
     */
    public Map<String, SuppliersContainer> getIsoSuppliersMap() {
        return mIsoSuppliersMap;
    }

    /**
     * Same live map behaviour as the ISO getter, keyed by display name instead.
     */
    public Map<String, SuppliersContainer> getNameSuppliersMap() {
        return mNameSuppliersMap;
    }

    // helper class, representing a country and its suppliers
    public class SuppliersContainer {

        /**
         * An ArrayList keeps insertion order, and duplicates are kept, since addSupplier does not
         * check for them.
         */
        private List<Supplier> mSuppliersList;
        private final String mCountryName;
        private final String mCountryIso;
        
        /**
         * Inner, non-static class, so each instance needs an enclosing container and is created as
         * container.new Supplier(...). Both fields are final, so name and url never change after
         * construction.
         */
        public class Supplier {
            private final String name;
            private final String url;
            
            public Supplier(String name, String url) {
                this.name = name;
                this.url = url;
            }

            /**
             * Produces debug text of the form Name: a, Url: b from both fields.
             */
            public String toString() {
                return "Name: " + name + ", Url: " + url;
            }

            public String getName() {
                return this.name;
            }

            /**
             * Returns the url field; callers receive exactly the string passed as url to the
             * constructor.
             */
            public String getContentKey() {
                return this.url;
            }
        }

        public SuppliersContainer(String name, String iso) {
            mCountryName = name;
            mCountryIso = iso;
            // The list starts empty, so a country with no matching branch in init keeps zero
            // suppliers rather than a null list.
            mSuppliersList = new ArrayList<Supplier>();
        }

        /**
         * Appends at the end, so index order matches the order of calls.
         */
        public void addSupplier(Supplier supplier) {
            mSuppliersList.add(supplier);
        }
        
        /**
         * Returns the backing list itself, so additions or removals through it bypass addSupplier
         * and show up under both map keys.
         */
        public List<Supplier> getSuppliersList() {
            return mSuppliersList;
        }
        
        public String getCountryName() {
            return mCountryName;
        }
        
        /**
         * The code stored here is the one used as this container's key in the ISO map, unless a
         * later duplicate code overwrote that key.
         */
        public String getCountryIso() {
            return mCountryIso;
        }
    }
}
