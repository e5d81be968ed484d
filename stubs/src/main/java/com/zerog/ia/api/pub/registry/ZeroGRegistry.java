/*
 * Stand-in for InstallAnywhere's product registry (the host is not available here): reads
 * the registry file .com.zerog.registry.xml (registry/products/product with the attributes
 * id, name, version and location) and answers getNewestProduct from it.
 */
package com.zerog.ia.api.pub.registry;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ZeroGRegistry implements ProductRegistryService {
    private final File registryFile;

    public ZeroGRegistry(File registryFile) {
        this.registryFile = registryFile;
    }

    public Product getNewestProduct(SoftwareObjectSearchCriteria criteria) {
        if (!registryFile.isFile()) {
            return null;
        }
        Element newest = null;
        try {
            NodeList products = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(registryFile).getElementsByTagName("product");
            for (int i = 0; i < products.getLength(); i++) {
                Element product = (Element) products.item(i);
                if (!product.getAttribute("id").equals(criteria.uniqueID)) {
                    continue;
                }
                if (criteria.location != null
                        && !new File(product.getAttribute("location")).equals(new File(criteria.location))) {
                    continue;
                }
                if (newest == null
                        || compareVersions(product.getAttribute("version"), newest.getAttribute("version")) > 0) {
                    newest = product;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't read " + registryFile, e);
        }
        if (newest == null) {
            return null;
        }
        final String location = newest.getAttribute("location");
        final String name = newest.getAttribute("name");
        return new Product() {
            public String getLocation() {
                return location;
            }

            public String getName() {
                return name;
            }
        };
    }

    /** Compares dotted versions number by number; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\D+");
        String[] pb = b.split("\\D+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long na = i < pa.length && pa[i].length() > 0 ? Long.parseLong(pa[i]) : 0;
            long nb = i < pb.length && pb[i].length() > 0 ? Long.parseLong(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }
}
