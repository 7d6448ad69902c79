# A Python Transformer's script. transform(data, parameters) gets the example set as a pandas data frame and the
# declared parameters as a dict, and returns the transformed data frame.
import pandas as pd


def transform(data, parameters):
    """Standardises the numerical columns: mean 0, standard deviation 1."""
    numbers = data.select_dtypes('number').columns
    data[numbers] = (data[numbers] - data[numbers].mean()) / data[numbers].std()
    return data
