# A Python Transformer's script. transform(data, parameters) gets the example set as a pandas data frame and the
# declared parameters as a dict, and returns the transformed data frame; this one returns the data as it came.


def transform(data, parameters):
    return data
