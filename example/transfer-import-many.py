# Input for a batch transfer import of more than 499 rows: writes /tmp/transfer-import-many.json, the store of
# example/transfer-import.json with N more persons made like TI001 (numbers TM0001 ..., ids of TI001's rows plus
# 1000000 + 100 * k), and /tmp/transfer-import-many-rows.json, their N import rows (TRANS-CROSS to POS-B1 of ORG-B1).
import json
import sys

n = int(sys.argv[1]) if len(sys.argv) > 1 else 600
data = json.load(open("example/transfer-import.json", encoding="utf-8"))
entities = ["hrpi_person", "hrpi_employee", "hrpi_depemp", "hrpi_cmpemp", "hrpi_empposorgrel", "hspm_ermanfile", "hrpi_empjobrel"]
own = {data[entity][0]["id"] for entity in entities}
rows = []
for k in range(1, n + 1):
    number = "TM%04d" % k
    for entity in entities:
        row = {key: (value + 1000000 + 100 * k if value in own else value) for key, value in data[entity][0].items()}
        if "number" in row:
            row["number"] = number
        data[entity].append(row)
    rows.append({"personnumber": number, "affaction": {"number": "TRANS-CROSS"}, "transferreason": {"number": "TR01"},
                 "aorg": {"number": "ORG-B1"}, "amanagescope": {"number": "MS01"}, "postpattern": "岗位",
                 "aposition": {"number": "POS-B1"}, "abaselocation": {"number": "BL01"}, "plandate": "2027-01-01"})
json.dump(data, open("/tmp/transfer-import-many.json", "w", encoding="utf-8"), ensure_ascii=False)
json.dump(rows, open("/tmp/transfer-import-many-rows.json", "w", encoding="utf-8"), ensure_ascii=False)
