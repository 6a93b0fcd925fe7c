# Barcode profile of EzIssuerJava: the bytes that one barcode carries
BarcodeSize=1024
